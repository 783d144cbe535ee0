package com.my.peiyinapp.ui.usercenter;

import com.my.peiyinapp.base.PlainActivity;

public class ChargeActivity extends PlainActivity {
}
