/*
 * Builds two kinds of dialog for an Activity without showing them. One is a loading AlertDialog
 * from view_loading_dialog with an optional message and a window alpha of 0.9. The other is a
 * non-cancelable 100dp square dialog that holds a RadialProgressWidget starting at 0. Callers must
 * call show() themselves and later dismiss() the returned dialog.
 */
package com.branoro.commonui.util;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarezo.util.DisplayUtils;
import com.branoro.commonui.R;
import com.branoro.commonui.widget.RadialProgressWidget;

@Deprecated
public class DialogUtil {


    @NonNull
    public static Dialog showDialog(@NonNull Activity activity) {

        // A null message keeps the text defined in the layout, because empty messages are skipped.
        return showDialog(activity,null);
    }


    /**
     * 展示一个加载dialog。【注意目前returndialog需要手动dismiss】
     */
    public static Dialog showDialog(Activity activity, String msg) {

       //装载view
    View layout = activity.getLayoutInflater().inflate(R.layout.view_loading_dialog,null,false);

        // The loading block wraps its content, with 22dp margins on the left and right and 10dp
        // margins on the top and bottom.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        //设置大小、间距
        int verticalMargin = DisplayUtils.dp2px(activity, 10.0f);
        int horizontalMargin = DisplayUtils.dp2px(activity, 22.0f);
        param.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        layout.findViewById(R.id.loading_layout_ll).setLayoutParams(param);

        TextView dialogText = layout.findViewById(R.id.dialog_text);
        // A null or "" msg leaves the layout's own text in place.
        if (!TextUtils.isEmpty(msg)) {
            dialogText.setText(msg);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.loading_dialog);
        builder.setTitle(null);

        builder.setView(layout);

        AlertDialog dialog=  builder.create();
        // The window exists once create() has run, so the 0.9 alpha is applied before the caller
        // shows the dialog and makes it slightly see-through.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.9f;
        window.setAttributes(lp);
        return dialog;

    }

    public static Dialog showRadialProgressDialog(Activity activity, String progressTip) {

        Dialog dialog = new Dialog(activity, R.style.common_dialog);
        View dialogContent = LayoutInflater.from(activity).inflate(R.layout.view_common_radial_progress, null);
        RadialProgressWidget radialProgressWidget = dialogContent.findViewById(R.id.radial_view);
        radialProgressWidget.setSecondaryText(progressTip);
        // Progress starts at 0 and touch is turned off, so only code can move the value.
        radialProgressWidget.setCurrentValue(0);
        radialProgressWidget.setTouchEnabled(false);
        dialog.setContentView(dialogContent);
        // The back key and outside touches do not close this dialog; the caller must dismiss it.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // Converts 100dp to pixels for both width and height. For example, at a density of 3.0 the
        // dialog is 300 by 300 px.
        int dialogSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 100, activity.getResources().getDisplayMetrics());
        lp.height = lp.width = dialogSize;
        window.setAttributes(lp);
        return dialog;
    }
}
