/*
 * Opens a URL in a WebView added to PlainActivity's content container.
 */
package com.my.peiyinapp.ui.usercenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.my.peiyinapp.base.PlainActivity;

/** A web page with its title. */
public class HelpActivity extends PlainActivity {
    /**
     * Puts the page title and URL as the "title" and "url" extras, of which the shown onCreate
     * reads only "url".
     */
    public static void openWeb(Context context, String title, String url) {
        Intent intent = new Intent(context, HelpActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        content.addView(web);
        web.loadUrl(getIntent().getStringExtra("url"));
    }
}
