/*
 * Shows the user's invitation history in a RecyclerView, or an empty layout with a hint when the
 * user is not logged in or has no entries. onCreateView inflates the layout, looks up the list and
 * empty views, and runs the login check. Callers then push entries in through setData, which
 * refills historyList and attaches the adapter the first time. setData and showEmpty read fields
 * that onCreateView assigns, so they need the view to exist first.
 */
package com.my.peiyinapp.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.peiyinapp.R;
import com.my.peiyinapp.bl.bizinterface.model.Bills;
import com.my.peiyinapp.bl.bizinterface.model.Bills.HistoryBean;
import com.my.peiyinapp.bl.db.UserManager;
import com.my.peiyinapp.ui.adapter.InvitedAdapter;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * 已邀请
 */

public class InvitedFragment extends Fragment {

    RecyclerView recyclerView;
    InvitedAdapter adapter;
    ConstraintLayout emptyLayout;
    View view;

    private List<HistoryBean> historyList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the container's layout params are not applied to the
        // root view.
        view = inflater.inflate(R.layout.fragment_invited, null);
        recyclerView = view.findViewById(R.id.recycler_view);
        emptyLayout = view.findViewById(R.id.empty_layout);
        // Only the logged-out case is handled here; when logged in, both views keep their layout
        // defaults until setData runs.
        updateState();
        return view;
    }


    private void updateState() {
        if (!UserManager.getInstance(getActivity()).isLogin()) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            TextView hint = view.findViewById(R.id.hint);
            hint.setText("您还没有邀请~");
        }
    }

    public InvitedFragment() {
        // 处理邀请记录消息的 Handler，创建后未被保存
        new Handler() {
            // A what of 1 carries a Bills in obj and shows its history, falling back to the empty
            // state on a null or empty list; a what of 2 goes straight to the empty state; other
            // values are ignored.
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        Bills mbills = (Bills) msg.obj;
                        List<HistoryBean> historyBeans = mbills.getHistory();
                        if (historyBeans == null || historyBeans.isEmpty()) {
                            showEmpty();
                            return;
                        }
                        // The history list goes to the adapter directly here, whereas setData
                        // copies entries into historyList.
                        adapter.setData(historyBeans);
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        break;
                    case 2:
                        showEmpty();
                        break;
                }
            }
        };
    }

    /**
     * Same empty-state switch as the logged-out branch of updateState and the else branch of
     * setData.
     */
    private void showEmpty() {
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        TextView hint = view.findViewById(R.id.hint);
        hint.setText("您还没有邀请~");
    }

    /**
     * 展示数据
     */
    public void setData(List<HistoryBean> historyBeans) {
        if (historyBeans != null && !historyBeans.isEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            // Refilling in place keeps the same list object the adapter received on first attach;
            // a second call with 3 items replaces the earlier items rather than appending to them.
            historyList.clear();
            historyList.addAll(historyBeans);
            // The adapter and layout manager are attached once per view, on the first non-empty
            // data; later calls only notify.
            if (recyclerView.getAdapter() == null) {
                adapter = new InvitedAdapter(getContext());
                adapter.setData(historyList);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        } else {
            // Null or empty input shows the empty state and leaves historyList as it was.
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            TextView hint = view.findViewById(R.id.hint);
            hint.setText("您还没有邀请~");
        }
    }
}
