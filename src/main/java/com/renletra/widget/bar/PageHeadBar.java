/*
 * Builds the bar in code in the constructor, with no layout file. It has a button pinned to each
 * edge and a centred title, all full height. The left button is always shown. The right one stays
 * hidden until setRightBtnOnClickListener gives it a listener.
 */
package com.renletra.widget.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renletra.R;

/**
 * The head bar of the community screens: a back button on the left, the title, and a right button
 * (index 0) that shows once it has a listener.
 */
public class PageHeadBar extends RelativeLayout {

    private final Button leftButton;
    private final TextView titleView;
    /**
     * The array holds one button, so 0 is the only valid index for the right-button setter. Any
     * other index throws ArrayIndexOutOfBoundsException.
     */
    private final Button[] rightButtons = new Button[1];

    public PageHeadBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF37474F);
        leftButton = addButton(R.string.web_sdk_back, ALIGN_PARENT_LEFT);
        rightButtons[0] = addButton(R.string.web_sdk_close, ALIGN_PARENT_RIGHT);
        rightButtons[0].setVisibility(View.GONE);
        titleView = new TextView(context);
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        // The title is added after the buttons, so where they overlap it is drawn above them.
        addView(titleView, params);
    }

    private Button addButton(int text, int rule) {
        Button button = new Button(getContext());
        button.setText(text);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(rule);
        addView(button, params);
        return button;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setLeftBtnOnClickListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void setRightBtnOnClickListener(int index, View.OnClickListener listener) {
        rightButtons[index].setOnClickListener(listener);
        rightButtons[index].setVisibility(View.VISIBLE);
    }
}
