/*
 * An activity that adds no members of its own to PlainActivity.
 */
package com.my.peiyinapp.ui.tts;

import com.my.peiyinapp.base.PlainActivity;

public class MuiltActivity extends PlainActivity {
}
