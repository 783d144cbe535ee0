/*
 * Hosts RealRecordFragment in the activity_container layout as a plain FragmentActivity.
 */
package com.my.peiyinapp.ui.usercenter;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.my.peiyinapp.R;
import com.my.peiyinapp.ui.fragment.RealRecordFragment;

/** 我的订单: the user's real-person dubbing orders. */
public class BillsActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        // commitNow attaches the fragment before onCreate returns. replace leaves a single
        // fragment in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new RealRecordFragment()).commitNow();
    }
}
