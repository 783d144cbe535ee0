/*
 * With type "share", shows an editor prefilled with the description of the record from the "data"
 * extra. 分享 stores the edited text in that record, posts the record as share_cloud on the refresh
 * tag, and closes.
 */
package com.my.peiyinapp.ui.works;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.hwangjr.rxbus.RxBus;
import com.my.peiyinapp.base.PlainActivity;
import com.my.peiyinapp.bl.db.TTSData;
import com.my.peiyinapp.bl.rxbus.RefreshEvent;

/** 备注; with type "share", the record's description to edit, and 分享, which shares the record's link. */
public class RemarkActivity extends PlainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Other types get only the base PlainActivity screen.
        if (!"share".equals(getIntent().getStringExtra("type"))) {
            return;
        }
        final TTSData record = (TTSData) getIntent().getSerializableExtra("data");
        final EditText desc = new EditText(this);
        desc.setText(record.desc);
        content.addView(desc);
        Button share = new Button(this);
        share.setText("分享");
        share.setOnClickListener(v -> {
            // The edited text is written into the record before posting, so share_cloud receivers
            // get it through event.data.
            record.desc = desc.getText().toString();
            RefreshEvent event = new RefreshEvent("share_cloud");
            event.data = record;
            RxBus.get().post("refresh", event);
            finish();
        });
        content.addView(share);
    }
}
