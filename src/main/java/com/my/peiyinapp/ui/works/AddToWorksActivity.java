package com.my.peiyinapp.ui.works;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.hwangjr.rxbus.RxBus;
import com.my.peiyinapp.base.PlainActivity;
import com.my.peiyinapp.bl.db.TTSData;
import com.my.peiyinapp.bl.db.TTSDataDao;
import com.my.peiyinapp.bl.rxbus.RefreshEvent;

/** 添加到作品: the cloud record whose id is workId, and 添加, which adds it to the works. */
public class AddToWorksActivity extends PlainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TTSData record = TTSDataDao.getInstance(this).queryById(getIntent().getStringExtra("workId"));
        addLine(record.title);
        Button add = new Button(this);
        add.setText("添加");
        add.setOnClickListener(v -> addToWorks(this, record));
        content.addView(add);
    }

    /** Hands the record to the works page (add_works_work), which adds it on the server, and closes. */
    static void addToWorks(Activity activity, TTSData record) {
        RefreshEvent event = new RefreshEvent("add_works_work");
        event.data = record;
        RxBus.get().post("refresh", event);
        activity.finish();
    }
}
