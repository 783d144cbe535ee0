/*
 * Shows the signed-in user's orders in a pull-to-refresh list and reacts to bus events tagged
 * "refresh". Creating the view registers with RxBus, wires the list and fetches orders only when
 * the user is logged in. A successful reply is parsed from JSON into orders, then message 1000
 * makes the handler give that list to the adapter and redraw it. Tapping a row opens order details
 * with the tapped order, while the adapter's own listener opens export with "real". onDestroyView
 * unregisters from the bus.
 */
package com.my.peiyinapp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyinapp.R;
import com.my.peiyinapp.bl.bizinterface.model.Data;
import com.my.peiyinapp.bl.bizinterface.model.RealInfo;
import com.my.peiyinapp.bl.bizinterface.OrderRequest;
import com.my.peiyinapp.bl.db.UserManager;
import com.my.peiyinapp.bl.rxbus.RefreshEvent;
import com.my.peiyinapp.dialog.NotLoginDialog;
import com.my.peiyinapp.common.callback.FailureHandler;
import com.my.peiyinapp.common.callback.FfmpegListener;
import com.my.peiyinapp.util.helper.DateUtil;
import com.my.peiyinapp.ui.adapter.OrderAdapter;
import com.my.peiyinapp.ui.exportshare.ExportActivity;
import com.my.peiyinapp.ui.real.OrderDetailsActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class RealRecordFragment extends Fragment implements AdapterView.OnItemClickListener {
    ListView listView;
    LinearLayout emptyLayout;
    OrderAdapter adapter;
    SmartRefreshLayout refreshLayout;

    List<RealInfo> orders = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_real_record, null);
        // Registering here and unregistering in onDestroyView keeps the two paired, so a recreated
        // view registers once more without a duplicate.
        RxBus.get().register(this);
        initView(view);

        loadPageData();

        return view;
    }

    private void initView(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.m_real_lv);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.m_empty_ll);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);

        initList();
    }

    private void loadPageData() {
        // A logged-out user sends no request, and the list keeps whatever the adapter already
        // holds.
        if (UserManager.getInstance(getActivity()).isLogin()) {
            fetchOrders();
        }
    }

    private void initList() {
        adapter = new OrderAdapter(getActivity());
        adapter.setListener(new OrderAdapter.Listener() {
            @Override
            public void onItemClick(RealInfo order) {
                ExportActivity.start(getActivity(), "real", order);
            }
        });
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyLayout);
        listView.setOnItemClickListener(this);
        // Only pull-down is active, so every reload goes through onRefresh and loadPageData.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The refresh indicator is closed after a fixed 3000 ms delay, whether or not the
                // request has returned by then.
                refreshlayout.finishRefresh(3000);
                loadPageData();
            }
        });
    }


    /**
     * Built with no Looper argument, the handler runs on the thread that constructs the fragment,
     * so the adapter is updated there and not on the request's callback.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1000) {
                // 订单数据返回后刷新列表
                adapter.setData(orders);
                adapter.notifyDataSetChanged();
            }
            return false;
        }
    });

    private void fetchOrders() {
        OrderRequest orderRequest = new OrderRequest(getActivity());
        // Each call replaces orders with the reply's list; two overlapping requests leave
        // whichever answers last.
        orderRequest.request("1", new RealInfo(), new FfmpegListener() {
            @Override
            public void onSuccess(String text) {
                Data data = new Gson().fromJson(text, Data.class);
                // Replaces the whole list rather than appending; the rows, and onItemClick, see it
                // once the handler hands it to the adapter.
                RealRecordFragment.this.orders = data.order;
                handler.sendEmptyMessage(1000);
            }

            @Override
            public void onFailed(String msg) {

            }

            @Override
            public void onFailed(String message, String code) {
                // Only the message-and-code failure is passed to FailureHandler, with this
                // listener as its first argument.
                FailureHandler.handleFailure(this, message, code);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), OrderDetailsActivity.class);
        // Position i indexes the rows shown, which a newer load replaces in orders before the
        // handler hands it to the adapter.
        intent.putExtra("realInfo", (RealInfo) adapter.getItem(i));
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Events that arrive after this point no longer reach onRefresh, which touches
        // refreshLayout and getActivity().
        RxBus.get().unregister(this);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("refresh")})
    public void onRefresh(RefreshEvent event) {
        // Any action other than the three cases below matches no case and does nothing.
        switch (event.action) {
            case "login":
                // 登录后刷新
                fetchOrders();
                break;
            case "work_refresh":
                refreshLayout.autoRefresh();
                break;
            case "is_real_login":
                // The prompt appears only while logged out. Confirm opens login through
                // DateUtil.showLogin, and cancel only closes the dialog.
                if (!UserManager.getInstance(getActivity()).isLogin()) {
                    NotLoginDialog loginDialog = new NotLoginDialog(getActivity(), "",
                            "请在登录后查看真人配音订单", getString(R.string.login_btn), getString(R.string.cancel));
                    loginDialog.setListener(new NotLoginDialog.Listener() {
                        @Override
                        public void onConfirm() {
                            DateUtil.showLogin(getActivity());
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    loginDialog.show();
                }
                break;
        }
    }
}
