/*
 * An activity that adds no members of its own to PlainActivity.
 */
package com.my.peiyinapp.ui.usercenter;

import com.my.peiyinapp.base.PlainActivity;

public class AddGroupActivity extends PlainActivity {
}
