/*
 * Shows either a static image or a list of bill history entries, depending on the "type" argument
 * stored by newInstance. For a non-zero type, setupViews loads the list from DataCache under
 * "PayBillsData", writes it back to the cache and hands it to HistoryAdapter. When the cache is
 * empty or its entries carry another day's date, it first refills the list with twenty entries
 * dated today. The cached list therefore stays the same for the rest of a day and is rebuilt on
 * the first view of a new day.
 */
package com.my.peiyinapp.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.my.peiyinapp.R;
import com.my.peiyinapp.bl.bizinterface.model.Bills;
import com.my.peiyinapp.util.helper.DateUtil;
import com.my.peiyinapp.ui.adapter.HistoryAdapter;
import com.my.utils.strings.StringUtil;

import common.utils.cache.DataCache;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public class InviteEarnCashFragment extends Fragment {
    private RecyclerView billsList;
    private ImageView moneyIcon;
    ArrayList<Bills.HistoryBean> history = new ArrayList<>();
    private int type;
    private HistoryAdapter rvAdapter;
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_invite_to_earn_cash, null);
        setupViews();
        return rootView;
    }

    /**
     * Arguments survive fragment re-creation, so setupViews reads the type from them rather than
     * from a field set here.
     */
    public static InviteEarnCashFragment newInstance(int type) {
        InviteEarnCashFragment inviteEarnCashFragment = new InviteEarnCashFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        inviteEarnCashFragment.setArguments(bundle);
        return inviteEarnCashFragment;
    }

    private void setupViews() {
        moneyIcon = (ImageView) rootView.findViewById(R.id.how_to_make_money_iv);
        billsList = (RecyclerView) rootView.findViewById(R.id.m_bills_lv);
        // A missing key falls back to 0, which selects the image-only mode.
        type = getArguments().getInt("type", 0);
        rvAdapter = new HistoryAdapter(getActivity());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        billsList.setLayoutManager(layoutManager);
        billsList.setAdapter(rvAdapter);

        if (type == 0) {
            moneyIcon.setVisibility(View.VISIBLE);
            billsList.setVisibility(View.GONE);
        } else {
            String data = DataCache.getString(getContext(), "PayBillsData", "");

            // Seconds since the epoch, formatted as a yyyy-MM-dd day string; it stamps new entries
            // and is compared against the cached list.
            String today = DateUtil.formatedTime(String.valueOf(System.currentTimeMillis() / 1000), "yyyy-MM-dd");
            Gson gson = new Gson();
            if (StringUtil.isEmpty(data)) {
                for (int i = 0; i < 20; i++) {
                    // Math.random() lies in [0,1), so the value before rounding lies in [1,21) and
                    // rounding gives 1 to 21.
                    int j = (int) Math.round(Math.random() * 20 + 1);
                    Bills.HistoryBean bean = new Bills.HistoryBean();
                    bean.setTime(today);
                    // The fee is stored as a string of whole hundreds, e.g. j = 7 gives "700", up
                    // to "2100".
                    bean.setFee("" + j * 100);
                    history.add(bean);
                }
                // Saved so later views on the same day reuse these amounts instead of drawing new
                // random ones.
                DataCache.putString(getContext(), "PayBillsData", gson.toJson(history));
            } else {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // HistoryBean objects rather than maps.
                Type t = new TypeToken<ArrayList<Bills.HistoryBean>>() {
                }.getType();
                history = gson.fromJson(data, t);
                // Every entry of a saved list shares one date, so the first entry tells whether
                // the list was made today.
                if (!today.equals(history.get(0).getTime())) {
                    history.clear();
                    for (int i = 0; i < 20; i++) {
                        // Same range as the first branch: j is 1 to 21.
                        int j = (int) Math.round(Math.random() * 20 + 1);
                        Bills.HistoryBean bean = new Bills.HistoryBean();
                        bean.setTime(today);
                        bean.setFee("" + j * 100);
                        history.add(bean);
                    }
                    DataCache.putString(getContext(), "PayBillsData", gson.toJson(history));
                }
            }
            moneyIcon.setVisibility(View.GONE);
            billsList.setVisibility(View.VISIBLE);

            // The adapter receives the list instance, possibly the one just parsed, and
            // notifyDataSetChanged redraws it.
            rvAdapter.setData(history);
            rvAdapter.notifyDataSetChanged();
        }
    }
}
