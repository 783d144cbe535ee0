/*
 * With type "add", lists the current user's TTSData records by title. A tap hands the chosen
 * record to AddToWorksActivity.addToWorks, which posts add_works_work and finishes this screen.
 */
package com.my.peiyinapp.ui.works;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.my.peiyinapp.base.PlainActivity;
import com.my.peiyinapp.bl.db.TTSData;
import com.my.peiyinapp.bl.db.TTSDataDao;
import com.my.peiyinapp.bl.db.UserManager;
import com.my.peiyinapp.ui.adapter.ListAdapter;

import java.util.List;

/** 作品: with type "add", the signed-in user's records; a tap adds the record to the works. */
public class AddWorksActivity extends PlainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any other type returns after the base setup and leaves the content empty.
        if (!"add".equals(getIntent().getStringExtra("type"))) {
            return;
        }
        final List<TTSData> records = TTSDataDao.getInstance(this).queryByUser(UserManager.getInstance(this).CURRENT_USER);
        // The root of simple_list_item_1 is a TextView, so bind can cast the row itself.
        ListAdapter<TTSData> adapter = new ListAdapter<TTSData>(this, android.R.layout.simple_list_item_1) {
            @Override
            protected void bind(View row, TTSData item, int position) {
                ((TextView) row).setText(item.title);
            }
        };
        adapter.setData(records);
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        // records is the list the adapter holds, so the tapped position indexes it.
        list.setOnItemClickListener((parent, view, position, id) -> AddToWorksActivity.addToWorks(this, records.get(position)));
        content.addView(list);
    }
}
