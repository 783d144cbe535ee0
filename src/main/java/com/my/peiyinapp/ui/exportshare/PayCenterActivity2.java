/*
 * An activity that adds no members of its own to PlainActivity.
 */
package com.my.peiyinapp.ui.exportshare;

import com.my.peiyinapp.base.PlainActivity;

public class PayCenterActivity2 extends PlainActivity {
}
