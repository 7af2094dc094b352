package com.drarezo.base;

/**
 * Loading and tips dialogs of a screen (BaseActivity, BaseFragment), drawn by a TipsDialogDelegate.
 */
public interface ITipsDialog {

    void showLoading();

    void showLoading(boolean cancelable);

    void showLoading(String msg, boolean cancelable);

    void showTips(@TipsDialogType.Type int type, String msg);

    void showTips(@TipsDialogType.Type int type, String msg, long dismissTime);

    void showTips(@TipsDialogType.Type int type, String msg, boolean backToast);

    void hideTipsDialog();

    boolean isShowing();

    TipsDialogDelegate getTipsDialogDelegate();
}
