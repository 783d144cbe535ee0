package com.my.peiyinapp.base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The plainest form of a screen: its title (the manifest label), then a line for each extra its
 * caller handed it.
 */
public class PlainActivity extends Activity {
    protected LinearLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        setContentView(content);
        addLine(getTitle());
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                addLine(key + "：" + extras.get(key));
            }
        }
    }

    protected TextView addLine(CharSequence text) {
        TextView line = new TextView(this);
        line.setText(text);
        line.setPadding(24, 16, 24, 16);
        content.addView(line);
        return line;
    }
}
