/*
 * Abstract bottom menu built from nine fixed button rows that it finds by id in the inflated
 * layout. setItems writes each row's text and tags the row with its value. showMenu restyles the
 * visible rows' rounded backgrounds, then shows the popup at the bottom with a wrapping height. A
 * click on a row dismisses the popup, then passes the row's value to the ItemClickListener if one
 * is set, or to onItemSelected otherwise. setItems has to run before showMenu, because
 * updateBackgrounds scans only as many slots as itemMap holds.
 */
package com.renletra.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renletra.R;
import com.renletra.misc.ItemList;

public abstract class ButtonMenu extends BasePopup
{
    /**
     * Maps each item value to its row; its size sets how many slots updateBackgrounds scans.
     */
    private ItemList<Integer, MenuItem> itemMap = null;
    private int visibleCount = 0;
    private MenuItem[] itemViews = null;
    private ItemClickListener listener = null;

    protected ButtonMenu(Context context, int layout)
    {
        super(context, layout);
        itemMap = new ItemList<Integer, MenuItem>();
        // Nine slots, one for each id in the array below.
        itemViews = new MenuItem[9];
        View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The tag is the Integer value that setItems stored on this row.
                Integer item = (Integer) v.getTag();
                // Dismissing first means the popup and the dimming are gone before the handler
                // runs, for example before it starts another activity.
                dismiss();
                if (listener != null)
                {
                    listener.onSelect(item);
                }
                else
                {
                    onItemSelected(item);
                }
            }
        };
        final int[] ids = new int[] {R.id.base_buttons_menu_item_1, R.id.base_buttons_menu_item_2, R.id.base_buttons_menu_item_3,
                R.id.base_buttons_menu_item_4, R.id.base_buttons_menu_item_5, R.id.base_buttons_menu_item_6, R.id.base_buttons_menu_item_7,
                R.id.base_buttons_menu_item_8, R.id.base_buttons_menu_item_9};
        for (int i = 0; i < ids.length; i++)
        {
            // Every row's root shares one click listener, which tells rows apart by their tags.
            itemViews[i] = new MenuItem(contentView, ids[i]);
            itemViews[i].root.setOnClickListener(clickListener);
        }
    }

    protected void showMenu(View parentView)
    {
        updateBackgrounds();
        showAtLocation(parentView, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
    }

    protected void setItems(final int[] values, final int[] descriptions)
    {
        itemMap.clear();
        // On empty, null or mismatched arrays the map stays cleared and the rows keep their
        // earlier text, tags and visibility.
        if (values == null || descriptions == null || values.length == 0 || values.length != descriptions.length)
            return;
        // Values past the ninth are ignored, so twelve values bind only the first nine rows.
        for (int i = 0; i < values.length && i < itemViews.length; i++)
        {
            MenuItem menuItem = itemViews[i];
            RelativeLayout item = menuItem.root;

            menuItem.contentText.setText(context.getString(descriptions[i]));

            int value = values[i];
            itemViews[i].root.setTag(Integer.valueOf(value));
            itemMap.put(value, menuItem);

            // This can only make a row visible; a row for which the hook returns false keeps the
            // visibility the layout gave it.
            if (isItemVisible(value))
            {
                item.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The default accepts every value; subclasses override it to leave rows out.
     */
    protected boolean isItemVisible(int item)
    {
        return true;
    }

    /**
     * Called only when no ItemClickListener is set, with the clicked row's tag value.
     */
    protected abstract void onItemSelected(int item);

    /**
     * Holds one row's views, looked up once inside the row when the menu is built.
     */
    protected class MenuItem
    {
        public RelativeLayout root;
        public TextView contentText;
        public ImageView chooseIcon;
        public View separator;

        MenuItem(View contentView, int id)
        {
            root = (RelativeLayout) contentView.findViewById(id);
            contentText = (TextView) root.findViewById(R.id.tv_content);
            chooseIcon = (ImageView) root.findViewById(R.id.iv_choose);
            separator = root.findViewById(R.id.v_sep_line);
        }
    }

    /**
     * Gives the first visible row the top rounded background, middle rows the normal one and the
     * last the bottom one, and hides the last row's separator, showing the others'. With a single
     * row it gets the only-one background. For example, three visible rows come out top, normal,
     * bottom. Only the first itemMap.size() slots are scanned.
     */
    protected void updateBackgrounds()
    {
        visibleCount = 0;
        int itemCount = itemMap.size();
        int topItem = -1;
        int bottomItem = -1;
        for (int i = 0; i < itemCount; i++)
        {
            if (itemViews[i].root.getVisibility() == View.VISIBLE)
            {
                ++visibleCount;
                if (visibleCount == 1)
                {
                    itemViews[i].root.setBackgroundResource(R.drawable.sdk_base_buttons_menu_round_corner_button_top);
                    topItem = i;
                }
                else
                {
                    itemViews[i].root.setBackgroundResource(R.drawable.sdk_base_buttons_menu_round_corner_button_normal);
                }
                // Every visible row gets its separator shown here; after the loop the last visible
                // row's separator is hidden.
                itemViews[i].separator.setVisibility(View.VISIBLE);
                bottomItem = i;
            }
        }
        // With no visible rows, no background or separator is changed.
        if (visibleCount == 0)
            return;
        if (visibleCount == 1)
        {
            itemViews[topItem].root.setBackgroundResource(R.drawable.sdk_base_buttons_menu_round_corner_button_only_one);
            itemViews[bottomItem].separator.setVisibility(View.INVISIBLE);
        }
        else
        {
            itemViews[bottomItem].root.setBackgroundResource(R.drawable.sdk_base_buttons_menu_round_corner_button_bottom);
            itemViews[bottomItem].separator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * When set, this receives clicked values instead of onItemSelected.
     */
    public interface ItemClickListener
    {
        void onSelect(int item);
    }
}
