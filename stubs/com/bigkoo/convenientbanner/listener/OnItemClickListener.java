package com.bigkoo.convenientbanner.listener;

/**
 * Stand-in for the ConvenientBanner library (not served): a tap on a page, by its data position.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
