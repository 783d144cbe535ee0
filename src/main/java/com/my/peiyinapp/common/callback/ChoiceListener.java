package com.my.peiyinapp.common.callback;

/** Which button of a choice was tapped: 0 the first, 1 the second. */
public interface ChoiceListener {
    void onChoice(int choiceIndex);
}
