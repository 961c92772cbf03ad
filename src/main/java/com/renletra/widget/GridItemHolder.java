/*
 * Abstract holder that binds one GridItem; its base constructor keeps no view.
 */
package com.renletra.widget;

import android.view.View;

/**
 * 用于绑定网格条目信息的Holder
 *
 */
public abstract class GridItemHolder
{

    public GridItemHolder(View view)
    {

    }

    public abstract void bind(GridItem item);

}
