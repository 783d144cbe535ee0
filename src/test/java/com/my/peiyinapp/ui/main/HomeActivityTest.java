/*
 * Posts events on the RxBus "refresh" tag to HomeActivity and checks how it reacts. "txtInput"
 * copies DataCache's "cache" entry into the main text box, and "home_index" moves the ViewPager to
 * event.index.
 */
package com.my.peiyinapp.ui.main;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.hwangjr.rxbus.RxBus;
import com.my.peiyinapp.AppTest;
import com.my.peiyinapp.R;
import com.my.peiyinapp.bl.rxbus.RefreshEvent;

import org.junit.Test;

import common.utils.cache.DataCache;

public class HomeActivityTest extends AppTest {
    @Test
    public void txtInputFillsTheTextBoxFromTheCache() {
        HomeActivity home = start(HomeActivity.class);
        DataCache.put(home, "cache", "今天天气很好");
        RxBus.get().post("refresh", new RefreshEvent("txtInput"));
        idle();
        assertEquals("今天天气很好", ((EditText) home.findViewById(R.id.m_input_et)).getText().toString());
    }

    @Test
    public void homeIndexSelectsThePage() {
        HomeActivity home = start(HomeActivity.class);
        ViewPager pager = home.findViewById(R.id.viewpager);
        // Jumping to the last page makes the move visible from the start page. Index 0 then checks
        // the way back.
        int last = pager.getAdapter().getCount() - 1;
        RefreshEvent event = new RefreshEvent("home_index");
        event.index = last;
        RxBus.get().post("refresh", event);
        idle();
        assertEquals(last, pager.getCurrentItem());
        // The same event object is posted again with only its index changed.
        event.index = 0;
        RxBus.get().post("refresh", event);
        idle();
        assertEquals(0, pager.getCurrentItem());
    }
}
