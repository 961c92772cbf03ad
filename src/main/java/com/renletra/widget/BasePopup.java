/*
 * Inflates a layout into a content view and shows it in a focusable PopupWindow that is as wide as
 * the screen, or as wide as ActivityHelper's landscape width when the device is in landscape.
 * While the popup is up, the host activity's window is dimmed. A tap on the content view or a Menu
 * or Home key-down dismisses it. Each call to show builds a fresh PopupWindow through createPopup.
 * dismiss releases that window and sets the field to null, so a second dismiss does nothing.
 */
package com.renletra.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.renletra.R;
import com.renletra.misc.ActivityHelper;

public class BasePopup
{
    protected Context context = null;
    protected View contentView = null;
    /**
     * Null until show calls createPopup, and null again after dismiss.
     */
    protected PopupWindow popupWindow = null;

    public BasePopup(Context context, int layout)
    {
        this.context = context;
        contentView = View.inflate(this.context, layout, null);
        contentView.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Returning false below leaves the key event to other handlers even after the
                // popup has been dismissed.
                if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_HOME) && (event.getAction() == KeyEvent.ACTION_DOWN))
                {
                    dismiss();
                }
                return false;
            }
        });
        contentView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
    }

    protected void createPopup(int width, int height, int animation)
    {
        // The final true makes the window focusable, so it receives the key events handled in the
        // constructor.
        popupWindow = new PopupWindow(contentView, width, height, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffff));
        // Together with the background drawable set above, this lets a touch outside the window
        // dismiss it.
        popupWindow.setOutsideTouchable(true);
        // Zero means no animation style is applied, and the window's default is kept.
        if (animation != 0)
        {
            popupWindow.setAnimationStyle(animation);
        }
        popupWindow.update();
    }

    public void showAtLocation(View root, int height, int gravity)
    {
        show(root, height, null, gravity);
    }

    public void showWithListener(View root, int height, PopupWindow.OnDismissListener listener)
    {
        show(root, height, listener, Gravity.BOTTOM);
    }

    public void show(View root, int height, final PopupWindow.OnDismissListener dismissListener, int gravity)
    {
        int windowW = ActivityHelper.getScreenWidth();
        int popWidth = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityHelper
                .getLandscapeWidth() : windowW;
        // WRAP_CONTENT passes through unchanged; any other height is taken as dp and converted to
        // pixels, so a measureSize result of 168 becomes 168 dp.
        int popHeight = height == ViewGroup.LayoutParams.WRAP_CONTENT ? height : ActivityHelper.dipToPx(height, context);
        // 创建PopupWindow
        createPopup(popWidth, popHeight, R.style.menu_pop);
        // Dimming happens before the window is shown; the dismiss listener below undoes it.
        setBackgroundDimmed(true);
        // Wraps the caller's listener so the dimming is restored before the caller is told; a null
        // listener is allowed.
        PopupWindow.OnDismissListener popDismissListener = new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                setBackgroundDimmed(false);
                if (dismissListener != null)
                {
                    dismissListener.onDismiss();
                }
            }
        };

        popupWindow.setOnDismissListener(popDismissListener);
        // Both offsets are zero, so only the gravity places the window within root's window.
        popupWindow.showAtLocation(root, gravity, 0, 0);
        popupWindow.setFocusable(true);
    }

    /**
     * Called with true on show and false on dismiss: dims the activity's window behind the popup.
     */
    public void setBackgroundDimmed(final boolean dimmed)
    {
        if (context instanceof Activity)
        {
            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
            lp.alpha = dimmed ? 0.6f : 1f;
            ((Activity) context).getWindow().setAttributes(lp);
        }
    }

    public void dismiss()
    {
        if (popupWindow != null)
        {
            contentView.invalidate();
            // Restores full opacity before dismissing; the listener set in show then restores it
            // again and calls the caller's listener.
            setBackgroundDimmed(false);
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Gives 60 per item, minus 12 for each item past the second: 1 gives 60, 2 gives 120, 3 gives
     * 180 - 12 = 168, and zero or less gives 0.
     */
    public int measureSize(int itemCount)
    {
        int res = 0;
        if (itemCount <= 0)
            return res;
        res = itemCount * 60;
        if (itemCount > 2)
            res -= (itemCount - 2) * 12;
        return res;
    }
}
