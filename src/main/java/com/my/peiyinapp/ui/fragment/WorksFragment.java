/*
 * Lists the user's works in a ListView with pull-to-refresh, an add button, and a per-row "more"
 * dialog for edit, add-to and delete. Loading is asynchronous: refreshWorks asks ExportTaskManager
 * to load, and the result arrives as an RxBus "refresh" event with action "loadworks", which
 * replaces worksList and refreshes the adapter. The fragment registers on the bus in onCreateView
 * and unregisters in onDestroyView. Row positions from the ListView and the dialog index into
 * worksList, so that list has to match what the adapter shows.
 */
package com.my.peiyinapp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyinapp.R;
import com.my.peiyinapp.bl.bizinterface.model.CloudDetails;
import com.my.peiyinapp.bl.db.TTSData;
import com.my.peiyinapp.bl.db.UserManager;
import com.my.peiyinapp.bl.exportshare.ExportManager;
import com.my.peiyinapp.bl.exportshare.ExportTaskManager;
import com.my.peiyinapp.bl.rxbus.RefreshEvent;
import com.my.peiyinapp.util.helper.DateUtil;
import com.my.peiyinapp.dialog.MoreDialog;
import com.my.peiyinapp.ui.adapter.WorksAdapter;
import com.my.peiyinapp.ui.works.AddWorksActivity;
import com.my.peiyinapp.ui.works.ChoiceWorkActivity;
import com.my.peiyinapp.ui.works.WorksDetailActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品列表
 */
public class WorksFragment extends Fragment {

    /**
     * These views are filled by ButterKnife.bind in onCreateView and are null before it.
     */
    @BindView(R.id.m_works_lv)
    ListView mWorksLv;
    @BindView(R.id.m_add_ll)
    LinearLayout mAddLl;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;

    WorksAdapter adapter;
    /**
     * Positional source for clicks, edits and deletes; the "loadworks" event replaces it outright.
     */
    List<CloudDetails> worksList = new ArrayList<>();
    /**
     * Created lazily on the first "more" tap and reused afterwards.
     */
    MoreDialog moreDialog;

    @OnItemClick(R.id.m_works_lv)
    public void onItemClick(int position) {
        Intent intent = new Intent(getActivity(), WorksDetailActivity.class);
        intent.putExtra("works", worksList.get(position));
        startActivity(intent);
    }

    @OnClick({R.id.m_add_ll})
    public void onClick(View view) {
        if (view.getId() == R.id.m_add_ll) {
            // Logged-out users get DateUtil.showVipDialog instead of the add screen.
            if (UserManager.getInstance(getActivity()).isLogin()) {
                Intent intent = new Intent(getActivity(), AddWorksActivity.class);
                intent.putExtra("type", "add");
                startActivity(intent);
            } else {
                DateUtil.showVipDialog(getActivity());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_works, null);
        ButterKnife.bind(this, view);
        // Registering before setupAdapter triggers the first refreshWorks lets a "loadworks" event
        // posted in response reach onRefresh.
        RxBus.get().register(this);
        setupAdapter();
        return view;
    }

    /**
     * 初始化列表、更多菜单和下拉刷新
     */
    private void setupAdapter() {
        adapter = new WorksAdapter(getActivity());
        adapter.setOnMoreClickListener(new WorksAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick(int position) {
                // A reused dialog only receives the new position; its source and action listener
                // stay from first creation.
                if (moreDialog != null) {
                    moreDialog.setPosition(position);
                    moreDialog.show();
                } else {
                    moreDialog = new MoreDialog(getActivity());
                    moreDialog.setPosition(position);
                    moreDialog.setSource("works");
                    moreDialog.setOnActionListener(new MoreDialog.OnActionListener() {
                        @Override
                        public void onAction(String action, int pos) {
                            if (action.equals("edit")) {
                                editWork(pos);
                            } else if (action.equals("add")) {
                                chooseWork(pos);
                            } else if (action.equals("del")) {
                                deleteWork(pos);
                            }
                        }
                    });
                    moreDialog.show();
                }
            }
        });
        // The adapter is attached before refreshWorks so the logged-out branch's notify reaches
        // the visible list.
        mWorksLv.setAdapter(adapter);
        refreshWorks();
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Closes the header after 3000 ms at the latest; the "loadworks" handler calls
                // finishRefresh() sooner if data arrives first.
                refreshlayout.finishRefresh(3000);
                // Goes out on the same "refresh" tag, but this fragment's onRefresh has no branch
                // for "read_msg".
                RxBus.get().post("refresh", new RefreshEvent("read_msg"));
                refreshWorks();
            }
        });
    }

    /**
     * 更新作品
     */
    private void editWork(int position) {
        Intent intent = new Intent(getActivity(), AddWorksActivity.class);
        intent.putExtra("type", "change");
        intent.putExtra("works", worksList.get(position));
        startActivity(intent);
    }

    /**
     * 添加到作品
     */
    private void chooseWork(int position) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ChoiceWorkActivity.class);
        intent.putExtra("worksId", worksList.get(position).id);
        intent.putExtra("ischeck", worksList.get(position).ischeck);
        intent.putExtra("checkstatus", worksList.get(position).checkstatus);
        intent.putExtra("type", "works");
        startActivity(intent);
    }

    /**
     * 删除作品
     */
    private void deleteWork(final int position) {
        // The manager is told by id before the local entry is removed; later items shift down, so
        // deleting position 1 of 3 moves the former position 2 to position 1.
        ExportTaskManager.getInstance(getActivity()).removeWork(worksList.get(position).id);
        worksList.remove(position);
        adapter.setData(worksList);
        adapter.notifyDataSetChanged();
    }

    /**
     * 刷新我的作品
     */
    private void refreshWorks() {
        // When logged in the list updates later through the "loadworks" event; when logged out it
        // is cleared at once.
        if (UserManager.getInstance(getActivity()).isLogin()) {
            ExportTaskManager.getInstance(getActivity()).loadWorks();
        } else {
            worksList.clear();
            adapter.setData(worksList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView so bus events stop reaching this fragment
        // once its view is gone.
        RxBus.get().unregister(this);
    }

    @Subscribe(
            tags = {
                    @Tag("refresh")
            },
            thread = EventThread.MAIN_THREAD
    )
    public void onRefresh(RefreshEvent event) {
        String action = event.action;
        if (action.equals("loadworks")) {
            // worksList now refers to the list returned by getWorks, and later deletes act on that
            // list.
            worksList = event.getWorks();
            refreshLayout.finishRefresh();
            adapter.setData(worksList);
            adapter.notifyDataSetChanged();
        } else if (action.equals("userinfo")) {
            // Re-runs the login check, so a login change either loads works or clears the list.
            refreshWorks();
        } else if (action.equals("add_works_work")) {
            TTSData ttsData = event.getTtsData();
            // Exports the event's TTS data with the "works" source.
            ExportManager.getInstance(getActivity()).export(ttsData, "works", 0, getActivity());
        } else if (action.equals("updatacloud")) {
            // Rebroadcast on the same tag as "refresh_work", an action this handler does not act
            // on itself.
            RxBus.get().post("refresh", new RefreshEvent("refresh_work"));
        }
    }
}
