package com.renletra.widget;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renletra.R;
import com.renletra.misc.Logger;

/**
 * 文件选择类别菜单
 */
public class FileChooseMenu extends BasePopup
{

    /**
     * The popup's height in dp, from measureSize.
     */
    private int menuHeight = 0;
    private TextView photoSelectView = null;
    private TextView takePhotoView = null;
    private PopupWindow.OnDismissListener dismissListener = null;
    private String acceptType = "";
    /**
     * -1 for no choice, 1 for pick, 2 for take; showFileMenu resets it so an earlier choice is not
     * reported again.
     */
    private int chosenType = -1;
    private ChooseResultListener listener = null;

    public FileChooseMenu(Context context, ChooseResultListener listener, int menuLayoutId)
    {
        super(context, menuLayoutId);
        this.listener = listener;
        photoSelectView = (TextView) contentView.findViewById(R.id.photo_select);
        takePhotoView = (TextView) contentView.findViewById(R.id.take_photo);
        // Handed to show, which calls it after restoring the dimming on every dismissal.
        dismissListener = new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                if (FileChooseMenu.this.listener != null)
                    FileChooseMenu.this.listener.onTypeChosen(chosenType);
            }
        };
        View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (v == photoSelectView)
                {
                    chosenType = 1;
                }
                else if (v == takePhotoView)
                {
                    chosenType = 2;
                }
                else
                {
                    chosenType = -1;
                }
                dismiss();
            }
        };
        photoSelectView.setOnClickListener(clickListener);
        takePhotoView.setOnClickListener(clickListener);
    }

    private void setAcceptType(String accept)
    {
        if (accept == null || accept.length() == 0)
        {
            accept = "*/*";
        }
        acceptType = accept;
        boolean selectPhoto = acceptType.contains("image") || acceptType.contains("*/*");
        photoSelectView.setVisibility(selectPhoto ? View.VISIBLE : View.GONE);
        int rowCount = 0;
        if(selectPhoto){
            rowCount += 1;
        }
        boolean takePhoto = acceptType.contains("image") || acceptType.contains("*/*");
        takePhotoView.setVisibility(takePhoto ? View.VISIBLE : View.GONE);
        if(takePhoto){
            rowCount += 1;
        }
        // With both rows visible this is measureSize(2) = 120.
        menuHeight = measureSize(rowCount);
    }

    public void reset()
    {
        chosenType = -1;
    }

    public String getAcceptType()
    {
        return acceptType;
    }

    public void showFileMenu(String accept, View parentView)
    {
        chosenType = -1;
        setAcceptType(accept);
        Logger.info("WebBrowser", "WebViewFileChooseMenu(showMenu): Height=" + menuHeight);
        // menuHeight is in dp, and show converts it, passing WRAP_CONTENT through unchanged.
        showWithListener(parentView, menuHeight, dismissListener);
    }



    public interface ChooseResultListener
    {
        void onTypeChosen(int resultId);
    }
}
