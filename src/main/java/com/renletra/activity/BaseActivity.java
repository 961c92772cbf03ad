package com.renletra.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.renletra.R;
import com.renletra.core.AppComponent;
import com.renletra.misc.ActivityHelper;
import com.renletra.misc.Logger;
import com.renletra.widget.ToastHelper;

public class BaseActivity extends Activity {

    private LayoutInflater inflater = null;
    private ToastHelper toastHelper = null;

    public BaseActivity() {
        initialize();
    }

    private void initialize() {

    }

    /**
     * 截获菜单键<br/>
     * 真则执行截获,否则返回默认事件处理
     *
     * @return
     */
    private boolean interceptMenuKey() {
        // 不截获菜单键，交由默认事件处理
        return false;
    }

    public String stringOf(int id) {
        return getResources().getString(id);
    }

    /**
     * 封装的finish
     */
    public void finishWithAnimation() {
        // finish() runs first. The onBackPressed override below then sets the slide-out
        // transition; its finish again does nothing more.
        finish();
        onBackPressed();
    }

    /**
     * 显示弹窗提示
     *
     * @param message
     */
    public void showMessage(String message) {
        // toastHelper is null until onCreate runs.
        toastHelper.show(message);
    }

    /**
     * 是否截获返回键<br/>
     * 真则执行截获,否则返回默认事件处理
     *
     * @return
     */
    protected boolean interceptBack() {
        return false;
    }

    /**
     * 收起输入键盘并清除焦点
     *
     * @param view
     */
    public void closeSoftInput(View view) {
        view.clearFocus();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 返回前调用
     */
    @Override
    public void onBackPressed() {
        // Closes the screen as Activity does, then sets the exit transition.
        super.onBackPressed();
        overridePendingTransition(0, R.anim.sdk_base_slide_right_out); // 设置过渡动画
    }

    /**
     * 创建时调用
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("BaseActivity", "BaseActivity onCreate " + getClass()
                .getSimpleName());
        toastHelper = new ToastHelper(this);

        // Must precede setContentView, which the subclasses call after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置不显示自带标题栏
        ActivityHelper.setup(this);
        inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

        // Every subclass registers here. finishAll in the select screens relies on this.
        AppComponent.getInstance(this).getActivityManager()
                .addActivity(this);
    }

    /**
     * 摧毁时调用
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 按钮按下调用
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: // 返回键自动响应
                // Only ACTION_DOWN is handled, and other actions are consumed. interceptBack()
                // runs first, and the default handling runs only if it returns false:
                // onBackPressed() then closes the screen and sets the transition.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    boolean intercepted = interceptBack();
                    if (!intercepted) {
                        intercepted = super.onKeyDown(keyCode, event);
                        onBackPressed();
                    }
                    return intercepted;
                }
                return true;
            case KeyEvent.KEYCODE_MENU:
                boolean intercepted = interceptMenuKey();
                if (!intercepted) {
                    intercepted = super.onKeyDown(keyCode, event);
                }
                return intercepted;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示键盘
     *
     * @param view
     */
    public void showSoftInput(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, for example by
        // closeSoftInput.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }
}
