/*
 * Shows at most one dialog at a time for an activity: either a loading box built in code from a
 * spinner and optional text, or an alert with a message and an icon chosen by tip type. Every show
 * first closes the current dialog and cancels any pending auto-close. It then shows the new dialog
 * unless the activity is finishing. Tips close themselves after their delay through a main-thread
 * handler. A loading dialog stays up until hideTipsDialog is called or another dialog is shown.
 */
package com.drarezo.base;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * One dialog at a time for an activity: a loading dialog (spinner and optional text) or a tip of a
 * TipsDialogType kind that closes itself after a while. Runs on the main thread.
 */
public class TipsDialogDelegate {

    /**
     * Milliseconds a tip stays up before dismissTask closes it.
     */
    private static final long DEFAULT_DISMISS_TIME = 1500;

    private final FragmentActivity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single shared Runnable lets removeCallbacks cancel an earlier tip's pending close. Without
     * it, an old timer could close a newer dialog early.
     */
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            hideTipsDialog();
        }
    };
    private Dialog dialog;

    public TipsDialogDelegate(FragmentActivity activity) {
        this.activity = activity;
    }

    public void showLoading(boolean cancelable) {
        showLoading(null, cancelable);
    }

    public void showLoading(String msg, boolean cancelable) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16dp in pixels, used for the outer padding and for the gap between the spinner and the
        // text.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(activity));
        if (!TextUtils.isEmpty(msg)) {
            TextView text = new TextView(activity);
            text.setText(msg);
            text.setPadding(padding, 0, 0, 0);
            layout.addView(text);
        }
        // A dismiss time of 0 schedules no timer, so the loading dialog stays until it is closed.
        show(new AlertDialog.Builder(activity).setView(layout).setCancelable(cancelable).create(), 0);
    }

    public void showTips(@TipsDialogType.Type int type, String msg) {
        showTips(type, msg, DEFAULT_DISMISS_TIME);
    }

    /**
     * With backToast the tip is shown as a toast instead of a dialog.
     */
    public void showTips(@TipsDialogType.Type int type, String msg, boolean backToast) {
        if (backToast) {
            // The toast path still closes any open dialog, so a loading dialog does not outlive a
            // result shown as a toast.
            hideTipsDialog();
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        } else {
            // Without a toast, the tip uses the default 1500 ms delay.
            showTips(type, msg);
        }
    }

    public void showTips(@TipsDialogType.Type int type, String msg, long dismissTime) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(msg);
        // Unknown types map to 0, and the tip gets no icon.
        int icon = iconOf(type);
        if (icon != 0) {
            builder.setIcon(icon);
        }
        show(builder.create(), dismissTime);
    }

    public void hideTipsDialog() {
        handler.removeCallbacks(dismissTask);
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Cleared even when the dialog was already dismissed, so isShowing and later calls see
            // no dialog.
            dialog = null;
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    private void show(Dialog newDialog, long dismissTime) {
        hideTipsDialog();
        // A finishing activity gets no dialog. The old dialog is already closed and the new one is
        // dropped.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = newDialog;
        dialog.show();
        // Only a positive delay schedules the close; zero or a negative value leaves the dialog
        // up.
        if (dismissTime > 0) {
            handler.postDelayed(dismissTask, dismissTime);
        }
    }

    private static int iconOf(int type) {
        switch (type) {
            case TipsDialogType.ERROR:
                return android.R.drawable.ic_delete;
            case TipsDialogType.SUCCESS:
                return android.R.drawable.checkbox_on_background;
            case TipsDialogType.WARNING:
                return android.R.drawable.ic_dialog_alert;
            case TipsDialogType.INFO:
                return android.R.drawable.ic_dialog_info;
            default:
                return 0;
        }
    }
}
