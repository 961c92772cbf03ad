package com.renletra.activity;

import android.os.Bundle;
import android.view.View;

import com.renletra.R;
import com.renletra.core.AppComponent;

/**
 * The preview of the chosen photos for the select screen that returns a result: its confirm
 * button hands the selection on with RESULT_OK, Back gives RESULT_CANCELED.
 */
public class PhotoPreviewForResultActivity extends PhotoPreviewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View confirmButton = findViewById(R.id.btn_send);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppComponent.getInstance().getPhotoSelection().confirm();
                setResult(RESULT_OK);
                finishWithAnimation();
            }
        });
    }

    @Override
    protected boolean interceptBack() {
        setResult(RESULT_CANCELED);
        return super.interceptBack();
    }
}
