/*
 * Single-method callback that receives the GridItem chosen in a paged grid.
 */
package com.renletra.widget;

/**
 * 网格条目点击事件
 *
 */
public interface ItemSelectListener
{

    public void onItemSelected(GridItem item);
}
