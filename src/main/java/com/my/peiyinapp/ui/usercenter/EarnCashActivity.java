/*
 * Builds three pager pages: InviteEarnCashFragment with 0 and with 1, then an InvitedFragment. For
 * a signed-in user, the InvitedFragment receives the invitation history from api/invited.
 */
package com.my.peiyinapp.ui.usercenter;

import com.google.gson.Gson;
import com.my.peiyinapp.base.PagerActivity;
import com.my.peiyinapp.bl.bizinterface.HttpClient;
import com.my.peiyinapp.bl.bizinterface.model.Bills;
import com.my.peiyinapp.bl.db.UserManager;
import com.my.peiyinapp.ui.fragment.InviteEarnCashFragment;
import com.my.peiyinapp.ui.fragment.InvitedFragment;

import org.json.JSONObject;

/** 赚钱: how inviting earns cash, the bills earned, and the users invited. */
public class EarnCashActivity extends PagerActivity {
    @Override
    protected void addPages() {
        addPage("赚钱攻略", InviteEarnCashFragment.newInstance(0));
        addPage("收益明细", InviteEarnCashFragment.newInstance(1));
        final InvitedFragment invited = new InvitedFragment();
        addPage("已邀请", invited);
        final UserManager user = UserManager.getInstance(this);
        // Signed-out users get no request, so the invited page never receives data from here.
        if (user.isLogin()) {
            // the signed-in user's invitations, a Bills answer, asked for once the pages have views
            viewPager.post(() -> HttpClient.get("api/invited", new HttpClient.Callback() {
                @Override
                public void onSuccess(JSONObject answer) throws Exception {
                    // The data object is read as Bills, and only its history list goes to the
                    // page.
                    invited.setData(new Gson().fromJson(answer.getJSONObject("data").toString(), Bills.class).getHistory());
                }

                @Override
                public void onFailure(String message) {
                    // On failure the page gets null rather than an empty list.
                    invited.setData(null);
                }
            }, "userId", user.userId));
        }
    }
}
