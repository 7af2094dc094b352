/*
 * Supplies the error message bundle that matches the device language, for ErrorHandler's lookups
 * by code. A lazily created singleton keeps the application context. getMessages loads one
 * properties file per language on first use and reuses it afterwards.
 */
package com.drarezo.http.error;

import android.annotation.SuppressLint;
import android.content.Context;

import com.drarezo.http.util.MessageBundle;

import java.util.Locale;

public class ErrorMessages {

    /**
     * The application context is stored, not the caller's context, so the static instance does not
     * hold on to an activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static ErrorMessages instance;

    public static ErrorMessages getInstance(Context context) {
        if (instance == null) {
            instance = new ErrorMessages(context.getApplicationContext());
        }
        return instance;
    }
    private Context mContext;

    private ErrorMessages(Context context) {
        mContext = context;
    }

    private MessageBundle chineseMessages;
    private MessageBundle japaneseMessages;
    private MessageBundle englishMessages;


    /**
     * Matching uses only the language: zh_CN and zh_TW both get msg_cn.properties, ja gets
     * msg_jp.properties, and every other language falls back to msg_en.properties.
     */
    public MessageBundle getMessages() {
        Locale locale = getCurrentLocale(mContext);
        if (locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            if (chineseMessages == null) {
                chineseMessages = MessageBundle.load(mContext, "msg_cn.properties");
            }
            return chineseMessages;
        } else if (locale.getLanguage().equals(Locale.JAPANESE.getLanguage())) {
            if (japaneseMessages == null) {
                japaneseMessages = MessageBundle.load(mContext, "msg_jp.properties");
            }
            return japaneseMessages;
        } else {
            if (englishMessages == null) {
                englishMessages = MessageBundle.load(mContext, "msg_en.properties");
            }
            return englishMessages;
        }
    }

    /**
     * Reads the locale from the context's current resource configuration, so a language change
     * made while the app runs shows up on the next getMessages call.
     */
    public static Locale getCurrentLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

}
