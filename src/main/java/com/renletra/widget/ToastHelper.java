/*
 * Makes one Toast when constructed and reuses it, replacing its text on each show, so a new
 * message updates the same toast rather than creating another.
 */
package com.renletra.widget;

import android.content.Context;
import android.widget.Toast;

import com.renletra.misc.Logger;

public class ToastHelper
{

    Toast toast = null;
    long lastshowtime = 0;

    public ToastHelper(Context context)
    {
        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    }

    public void show(String text)
    {
        Logger.info("CCToast show " + text);
        lastshowtime = System.currentTimeMillis();

        toast.setText(text);
        toast.show();
    }
}
