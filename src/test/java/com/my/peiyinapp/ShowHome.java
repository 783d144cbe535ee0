/*
 * Starts HomeActivity under Robolectric against the test server. It then prints, depth first, the
 * text of each visible TextView in the window's view tree, or its hint when the text is empty.
 */
package com.my.peiyinapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.peiyinapp.ui.main.HomeActivity;

import org.junit.Test;

/**
 * The README's start: Robolectric as the host, the stand-in server running, HomeActivity built;
 * prints a line per text the screen shows.
 */
public class ShowHome extends AppTest {
    @Test
    public void show() {
        HomeActivity home = start(HomeActivity.class);
        System.out.println("== HomeActivity, server at " + server.baseUrl());
        print(home.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not shown or has no on-screen area is skipped together with its whole
        // subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint, and a view with neither prints nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println(shown);
            }
        }
        // A TextView that is also a ViewGroup prints its own text before its children.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
