/*
 * An activity that adds no members of its own to PlainActivity.
 */
package com.my.peiyinapp.ui.real;

import com.my.peiyinapp.base.PlainActivity;

public class RealAnchorDetailActivity extends PlainActivity {
}
