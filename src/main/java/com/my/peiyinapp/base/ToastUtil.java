/*
 * Shows short toasts. The fragment overload does nothing when the fragment has no context, so a
 * message raised after detaching is dropped.
 */
package com.my.peiyinapp.base;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

public class ToastUtil {
    public static void show(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Shown only while the fragment is attached. */
    public static void show(Fragment fragment, CharSequence text) {
        if (fragment.getContext() != null) {
            show(fragment.getContext(), text);
        }
    }
}
