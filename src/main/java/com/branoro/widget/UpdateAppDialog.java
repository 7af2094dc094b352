package com.branoro.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.branoro.connect.R;

public class UpdateAppDialog extends AlertDialog {

    public UpdateAppDialog(Context context) {
        super(context);
    }

    public UpdateAppDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        /**
         * Listener Cancel.
         */
        private DialogInterface.OnCancelListener cancelListener;

        /**
         * Text of the title.
         */
        private String title;

        /**
         * Text of the content.
         */

        private String message;

        /**
         * Custom View.
         */
        private View customView;

        /**
         * Callback Listener for the general button (positive button).
         */
        private View.OnClickListener positiveListener;

        /**
         * Text in the general button (positive button).
         */
        private String positiveText;

        /**
         * Callback Listener for the second button (negative button).
         */
        private View.OnClickListener negativeListener;

        /**
         * Text in the second button (negative button).
         */
        private String negativeText;

        private boolean forceUpdate;//是否强制更新
        private View layout;
        UpdateAppDialog dialog;

        public Builder(Context context) {
            layout = LayoutInflater.from(context).inflate(R.layout.view_app_new_version_tip, null);
            dialog = new UpdateAppDialog(context, R.style.AppUpdateDialog);
        }


        /**
         * Set message
         *
         * @param text : Message of the dialog.
         * @return : Current builder object.
         */
        public Builder setMessage(String text) {
            this.message = text;
            return this;
        }

        /**
         * Set listener on cancel.
         *
         * @param listener : Listener on cancel.
         * @return : Current builder object.
         */
        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        /**
         * Set dialog title.
         *
         * @param title : Title text.
         * @return : Current builder object.
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }


        /**
         * Set custom view.
         *
         * @param customView : Custom view.
         * @return : Current builder object.
         */
        public Builder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        /**
         * Set positive button with text and onclick listener.
         *
         * @param text     : Text of the button.
         * @param listener : Listener of clicking button.
         * @return : Current builder object.
         */
        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Set whether the action is force update.
         *
         * @param forceUpdate : Whether the action is force update.
         * @return : Current builder object.
         */
        public Builder setForceUpdate(boolean forceUpdate) {
            this.forceUpdate = forceUpdate;
            return this;
        }

        public void dismiss() {
            dialog.dismiss();
        }

        /**
         * Create update dialog object.
         *
         * @return : Update dialog object.
         */
        public UpdateAppDialog create() {
            layout.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveListener != null) {
                        positiveListener.onClick(v);
                    }
                }
            });
            layout.findViewById(R.id.cancel_btn).setVisibility(forceUpdate ? View.GONE : View.VISIBLE);
            layout.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (negativeListener != null) {
                        negativeListener.onClick(v);
                    }
                }
            });
            layout.findViewById(R.id.close_btn).setVisibility(forceUpdate ? View.GONE : View.VISIBLE);
            layout.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (negativeListener != null) {
                        negativeListener.onClick(v);
                    }
                }
            });

            ((TextView) layout.findViewById(R.id.title)).setText(title);
            ((TextView) layout.findViewById(com.drarezo.ui.R.id.content)).setText(message);
            if (positiveText!=null){
                ((Button) layout.findViewById(R.id.ok_btn)).setText(positiveText);
            }
            if (negativeText!=null){
                ((Button) layout.findViewById(R.id.cancel_btn)).setText(negativeText);
            }

            dialog.setView(layout);
            dialog.setOnCancelListener(cancelListener);
            dialog.setCanceledOnTouchOutside(!forceUpdate);
            dialog.setCancelable(!forceUpdate);
            return dialog;
        }
    }
}
