package com.my.peiyinapp.ui.usercenter;

import com.my.peiyinapp.base.PagerActivity;
import com.my.peiyinapp.ui.fragment.InviteEarnCashFragment;
import com.my.peiyinapp.ui.fragment.InvitedFragment;

/** 赚钱: how inviting earns cash, the bills earned, and the users invited. */
public class EarnCashActivity extends PagerActivity {
    @Override
    protected void addPages() {
        addPage("赚钱攻略", InviteEarnCashFragment.newInstance(0));
        addPage("收益明细", InviteEarnCashFragment.newInstance(1));
        addPage("已邀请", new InvitedFragment());
    }
}
