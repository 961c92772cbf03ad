/*
 * Hosts a ViewPager of grid pages, with a row of dot indicators, both taken from an inflated
 * layout. Subclasses supply the cell layout and the holder. setData builds the adapter from
 * columns, rows, items and mode, wires the page listener, and adds one dot per page when there are
 * at least two pages. Page changes move the focused dot and update currentPage. notifyItemSelected
 * and notifyItemChanged use currentPage to fetch the item from that page before handing it to
 * their listeners. Mode 0 pages normally. Mode 1 keeps an extra page at each end and, when
 * scrolling settles on one, jumps back to the inner pages so paging wraps around.
 */
package com.renletra.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renletra.R;
import com.renletra.adapter.CCGridPagerAdapter;
import com.renletra.misc.ActivityHelper;

import java.util.ArrayList;

/**
 * 分页网格视图
 *
 */
public abstract class PagedGridView
{

    private View contentView = null;

    private Context context;

    private ViewPager pager = null;
    private LinearLayout indicatorContainer = null;

    private CCGridPagerAdapter adapter = null;
    /**
     * Index of the page whose dot is focused: -1 until setData runs, then 0 in mode 0 or 1 in mode
     * 1.
     */
    private int currentPage = -1;

    private ImageView[] indicators = null;

    private ItemSelectListener pageListener = null;
    private ItemChangeListener itemListener = null;

    /**
     * Cached from the adapter in setData; the local of the same name in updateIndicator reads the
     * adapter again instead.
     */
    private int pageCount = 0;
    /**
     * -1 before setData runs; 0 and 1 pick the paging scheme, and any other value leaves the dots
     * unchanged.
     */
    private int mode = -1;

    public PagedGridView(Context context)
    {
        this.context = context;
        contentView = View.inflate(this.context, R.layout.sdk_function_view, null);
        pager = (ViewPager) contentView.findViewById(R.id.content);
        indicatorContainer = (LinearLayout) contentView.findViewById(R.id.point_list);
    }

    private void updateIndicator(int position)
    {

        // Returns before setData runs, or when a single page left the dot array uncreated.
        if (adapter == null || indicators == null || adapter.getCount() == 0)
            return;

        int pageCount = adapter.getCount();
        if (currentPage == -1 || position < 0 || position > pageCount)
            return;

        switch (mode)
        {
            case 0:
                indicators[currentPage].setImageResource(R.drawable.sdk_page_indicator_unfocused);
                indicators[position].setImageResource(R.drawable.sdk_page_indicator_focused);

                currentPage = position;
                break;
            case 1:
                // In mode 1 the end pages change neither the dots nor currentPage; the idle
                // handler in setData then jumps to an inner page, and selecting that page moves
                // the dot.
                if (position == 0 || position == this.pageCount - 1)
                {
                    break;
                }

                indicators[currentPage].setImageResource(R.drawable.sdk_page_indicator_unfocused);
                indicators[position].setImageResource(R.drawable.sdk_page_indicator_focused);

                currentPage = position;
                break;
            default:
                break;
        }
    }

    public Context getContext()
    {
        return context;
    }


    public abstract GridItemHolder createHolder(View view);


    public void notifyItemSelected(int position)
    {

        // currentPage is -1 until setData runs, so this check also means the adapter exists.
        if (pageListener == null || currentPage == -1)
            return;

        // position is a cell index within the current page, not within the whole item list.
        GridItem item = adapter.getPageItem(currentPage, position);
        pageListener.onItemSelected(item);
    }


    public void notifyItemChanged(int position, int left, int top, boolean show)
    {

        // Unlike notifyItemSelected, nothing here checks currentPage, so setData must already have
        // run.
        if (itemListener == null)
            return;

        GridItem item = adapter.getPageItem(currentPage, position);
        itemListener.onItemChanged(item, left, top, show);
    }

    protected void setData(int columns, int rows, ArrayList<GridItem> items, int mode)
    {

        // The adapter receives this object along with the grid size, items and mode; its count
        // becomes pageCount below.
        adapter = new CCGridPagerAdapter(this, columns, rows, items, mode);
        pager.setAdapter(adapter);
        this.mode = mode;

        if (this.mode == 1)
        {
            // Mode 1 starts on index 1, the first inner page, which matches currentPage being set
            // to 1 below.
            pager.setCurrentItem(1);
        }

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageSelected(int position)
            {
                updateIndicator(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                // With pageCount 5 (indices 0 to 4), settling on 4 jumps to 1 and settling on 0
                // jumps to 3, both without animation.
                if (state == ViewPager.SCROLL_STATE_IDLE && PagedGridView.this.mode == 1)
                {
                    if (pager.getCurrentItem() == pageCount - 1)
                    {
                        pager.setCurrentItem(1, false);
                    }
                    else if (pager.getCurrentItem() == 0)
                    {
                        pager.setCurrentItem(pageCount - 2, false);
                    }

                }

            }
        });

        // 只有一个分页时不显示分页指示器
        currentPage = (this.mode == 1) ? 1 : 0;
        pageCount = adapter.getCount();
        // A count of 0 or 1 returns before any dot is created.
        if (pageCount < 2)
        {
            return;
        }

        // 初始化分页指示器
        int margin = ActivityHelper.dipToPx(6.0f, context);
        // Clears the dots left by an earlier setData call.
        indicatorContainer.removeAllViews();
        indicators = new ImageView[pageCount];
        for (int i = 0; i < pageCount; i++)
        {
            ImageView indicator = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Leaves a 6 dp gap to the right of each dot.
            params.setMargins(0, 0, margin, 0);
            indicator.setLayoutParams(params);

            switch (mode)
            {
                case 0:
                    if (i == 0)
                    {
                        indicator.setImageResource(R.drawable.sdk_page_indicator_focused);
                    }
                    else
                    {
                        indicator.setImageResource(R.drawable.sdk_page_indicator_unfocused);
                    }
                    break;

                case 1:
                    // In mode 1 the two end indicators get no image, so five pages give dot images
                    // only at indices 1 to 3, with index 1 focused.
                    if (i != 0 && i != pageCount - 1)
                    {
                        if (i == 1)
                        {
                            indicator.setImageResource(R.drawable.sdk_page_indicator_focused);
                        }
                        else
                        {
                            indicator.setImageResource(R.drawable.sdk_page_indicator_unfocused);
                        }
                    }
                    break;
            }

            indicators[i] = indicator;
            indicatorContainer.addView(indicator);
        }
    }


    public void setItemSelectListener(ItemSelectListener pageListener)
    {
        this.pageListener = pageListener;
    }


    public void setItemChangeListener(ItemChangeListener itemListener)
    {
        this.itemListener = itemListener;
    }


    public View getContentView()
    {
        return contentView;
    }

    /** The layout resource of one grid cell, which PageGridAdapter inflates for each new cell. */
    public abstract int getItemLayout();

}
