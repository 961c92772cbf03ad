package com.renletra.widget;

/**
 * 网格条目状态改变事件
 *
 */
public interface ItemChangeListener
{

    /**
     * Receives the item plus row, column and remove exactly as given to notifyItemChanged.
     */
    public void onItemChanged(GridItem item, int row, int column, boolean remove);
}
