/*
 * Builds the main tabbed pager through PagerActivity and listens on the RxBus "refresh" tag while
 * alive. Its events either refill the text input with the cached text or switch the pager to a
 * given page.
 */
package com.my.peiyinapp.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyinapp.R;
import com.my.peiyinapp.base.PagerActivity;
import com.my.peiyinapp.bl.rxbus.RefreshEvent;
import com.my.peiyinapp.ui.fragment.MyRecordFragment;
import com.my.peiyinapp.ui.fragment.SampleListFragment;
import com.my.peiyinapp.ui.fragment.ToolsFragment;
import com.my.peiyinapp.ui.fragment.UserCenterFragment;
import com.my.peiyinapp.ui.fragment.WorksFragment;

import common.utils.cache.DataCache;

/**
 * The app's start: the main pages with a tab for each.
 */
public class HomeActivity extends PagerActivity {
    @Override
    protected void addPages() {
        // The order here fixes the page indexes: 0 InputFragment, 1 SampleListFragment, 2
        // MyRecordFragment, 3 WorksFragment, 4 ToolsFragment, 5 UserCenterFragment. home_index
        // events rely on these indexes.
        addPage(getString(R.string.tab_tts), new InputFragment());
        addPage(getString(R.string.tab_real), SampleListFragment.newInstance(""));
        addPage(getString(R.string.tab_records), new MyRecordFragment());
        addPage(getString(R.string.tab_works), new WorksFragment());
        addPage(getString(R.string.tab_tools), new ToolsFragment());
        addPage(getString(R.string.tab_user), new UserCenterFragment());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate and unregistered in onDestroy, so refresh events reach
        // only a live activity.
        RxBus.get().register(this);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("refresh")})
    public void onRefresh(RefreshEvent event) {
        if ("txtInput".equals(event.action)) {
            // The lookup searches the whole window, so it finds the input only while an attached
            // view holds that id.
            EditText input = findViewById(R.id.m_input_et);
            // The text comes from DataCache key "cache", with an empty string when nothing is
            // stored.
            input.setText((String) DataCache.get(this, "cache", ""));
        } else if ("home_index".equals(event.action)) {
            // event.index counts pages in addPages order.
            viewPager.setCurrentItem(event.index);
        }
    }

    @Override
    protected void onDestroy() {
        RxBus.get().unregister(this);
        super.onDestroy();
    }

    /** Page 0: the text to dub. */
    public static class InputFragment extends Fragment {
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_input, container, false);
        }
    }
}
