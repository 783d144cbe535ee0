/*
 * An activity that adds no members of its own to PlainActivity.
 */
package com.my.peiyinapp.ui.works;

import com.my.peiyinapp.base.PlainActivity;

public class ChoiceWorkActivity extends PlainActivity {
}
