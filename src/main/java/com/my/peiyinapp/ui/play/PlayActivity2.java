/*
 * An activity that adds no members of its own to PlainActivity.
 */
package com.my.peiyinapp.ui.play;

import com.my.peiyinapp.base.PlainActivity;

public class PlayActivity2 extends PlainActivity {
}
