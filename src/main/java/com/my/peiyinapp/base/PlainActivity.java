/*
 * Builds a vertical list of text lines in code, starting with the title and adding one line per
 * intent extra. Subclasses can add more lines with addLine or fill the remaining space with a
 * fragment through showFragment.
 */
package com.my.peiyinapp.base;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.my.peiyinapp.R;

import java.io.Serializable;

/**
 * The plainest form of a screen: its title (the manifest label), then a line for each extra its
 * caller handed it, a record or list with its fields.
 */
public class PlainActivity extends FragmentActivity {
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
                Object value = extras.get(key);
                // Strings, numbers, booleans and anything not Serializable are shown by their
                // toString; every other Serializable value, such as a list or record, is rendered
                // as Gson JSON.
                boolean plain = value instanceof String || value instanceof Number || value instanceof Boolean;
                addLine(key + "：" + (plain || !(value instanceof Serializable) ? value : new Gson().toJson(value)));
            }
        }
    }

    /** Shows the fragment under the lines. */
    protected void showFragment(Fragment fragment) {
        FrameLayout frame = new FrameLayout(this);
        frame.setId(R.id.fragment_container);
        // A height of 0 with weight 1 lets the frame take whatever height the lines leave over.
        content.addView(frame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // commitNow attaches the fragment before returning, so it exists when this method ends.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitNow();
    }

    protected TextView addLine(CharSequence text) {
        TextView line = new TextView(this);
        line.setText(text);
        // The padding is in raw pixels, not dp.
        line.setPadding(24, 16, 24, 16);
        content.addView(line);
        return line;
    }
}
