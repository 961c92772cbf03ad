package com.renletra.widget;

/**
 * 网格条目状态改变事件
 *
 */
public interface ItemChangeListener
{

    /**
     * Receives the item plus left, top and show exactly as given to notifyItemChanged.
     */
    public void onItemChanged(GridItem item, int left, int top, boolean show);
}
