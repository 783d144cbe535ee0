/*
 * An activity that adds no members of its own to PlainActivity.
 */
package com.my.peiyinapp.ui.tools;

import com.my.peiyinapp.base.PlainActivity;

public class AudioMd5Activity extends PlainActivity {
}
