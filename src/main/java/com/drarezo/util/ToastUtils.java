package com.drarezo.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.TextViewCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 类描述：吐司工具类
 */
public final class ToastUtils {

    /**
     * Sentinel meaning no custom color is set. While bgColor and textColor equal it, the system
     * look is kept.
     */
    private static final int COLOR_DEFAULT = -16777217;

    /**
     * Bound to the main looper, so toasts can be requested from any thread while all Toast work
     * runs in posted callbacks.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * -1 in all three means no custom gravity. These settings are global and are read when the
     * posted callback runs, so a change made before that affects a toast already requested.
     */
    private static int gravity = -1;
    private static int gravityXOffset = -1;
    private static int gravityYOffset = -1;
    private static int bgColor = COLOR_DEFAULT;
    private static int bgResId = -1;
    private static int textColor = COLOR_DEFAULT;

    private static Toast currentToast;

    /**
     * Throws even when reached through reflection, since the class only holds static methods.
     */
    private ToastUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Set gravity of toast.
     *
     * @param gravity  the gravity
     * @param xOffset  X-axis offset, in pixel
     * @param yOffset  Y-axis offset, in pixel
     */
    public static void setGravity(int gravity, int xOffset, int yOffset) {
        ToastUtils.gravity = gravity;
        ToastUtils.gravityXOffset = xOffset;
        ToastUtils.gravityYOffset = yOffset;
    }

    /**
     * Set the background color of toast.
     *
     * @param bgColor The background color of toast.
     */
    public static void setBgColor(@ColorInt int bgColor) {
        ToastUtils.bgColor = bgColor;
    }

    /**
     * Set the background resource of toast.
     *
     * @param bgResource The background resource of toast.
     */
    public static void setBgResId(@DrawableRes int bgResource) {
        ToastUtils.bgResId = bgResource;
    }

    /**
     * Set the text color of toast.
     *
     * @param textColor The text color of toast.
     */
    public static void setTextColor(@ColorInt int textColor) {
        ToastUtils.textColor = textColor;
    }

    /**
     * Show the toast for a short period of time.
     *
     * @param context The context.
     * @param message The message.
     */
    public static void show(@NonNull final Context context, @NonNull final CharSequence message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * Show the toast for a short period of time.
     *
     * @param context    The context.
     * @param resourceId The resourceId of string.
     */
    public static void showResource(@NonNull final Context context, @StringRes final int resourceId) {
        showResourceWithDuration(context, resourceId, Toast.LENGTH_SHORT);
    }

    /**
     * Show the toast for a short period of time.
     *
     * @param context    The context.
     * @param resourceId The resourceId of string.
     * @param args       The args.
     */
    public static void showFormattedResource(@NonNull final Context context, @StringRes final int resourceId,
                                             final Object... args) {
        // With no arguments, the resource text is shown as is, so a literal % in it is not read as
        // a format specifier. A null array takes the format path.
        if (args != null && args.length == 0) {
            showResourceWithDuration(context, resourceId, Toast.LENGTH_SHORT);
        } else {
            showFormattedResourceWithDuration(context, resourceId, Toast.LENGTH_SHORT, args);
        }
    }

    /**
     * Show the toast for a short period of time.
     *
     * @param context The context.
     * @param format  The format.
     * @param args    The args.
     */
    public static void showFormatted(@NonNull final Context context,
                                     final String format,
                                     final Object... args) {
        // Same rule as for resources: no arguments means the format string is shown exactly as
        // written.
        if (args != null && args.length == 0) {
            showToast(context, format, Toast.LENGTH_SHORT);
        } else {
            showFormattedTextWithDuration(context, format, Toast.LENGTH_SHORT, args);
        }
    }

    /**
     * Show the toast for a long period of time.
     *
     * @param context The context.
     * @param message The message.
     */
    public static void showLong(@NonNull final Context context, @NonNull final CharSequence message) {
        showToast(context, message, Toast.LENGTH_LONG);
    }

    /**
     * Show the toast for a long period of time.
     *
     * @param context    The context.
     * @param resourceId The resourceId of string.
     */
    public static void showLongResource(@NonNull final Context context, @StringRes final int resourceId) {
        showResourceWithDuration(context, resourceId, Toast.LENGTH_LONG);
    }

    /**
     * Show the toast for a long period of time.
     *
     * @param context    The context.
     * @param resourceId The resourceId of string.
     * @param args       The args.
     */
    public static void showLongFormattedResource(@NonNull final Context context, @StringRes final int resourceId,
                                                 final Object... args) {
        if (args != null && args.length == 0) {
            showResourceWithDuration(context, resourceId, Toast.LENGTH_LONG);
        } else {
            showFormattedResourceWithDuration(context, resourceId, Toast.LENGTH_LONG, args);
        }
    }

    /**
     * Show the toast for a long period of time.
     *
     * @param context The context.
     * @param format  The format.
     * @param args    The args.
     */
    public static void showLongFormatted(@NonNull final Context context,
                                         final String format,
                                         final Object... args) {
        if (args != null && args.length == 0) {
            showToast(context, format, Toast.LENGTH_LONG);
        } else {
            showFormattedTextWithDuration(context, format, Toast.LENGTH_LONG, args);
        }
    }

    /**
     * Create a custom view short toast.
     *
     * @param context The context.
     * @param layout  The id of layout.
     * @return the view
     */
    public static View createShortView(@NonNull final Context context, @LayoutRes final int layout) {
        // The toast is shown from a posted callback. When this is called on the main thread, the
        // caller can fill in the returned view before it appears.
        View view = inflateView(context, layout);
        showCustomView(view, Toast.LENGTH_SHORT);
        return view;
    }

    /**
     * Create a custom view long toast.
     *
     * @param context The context.
     * @param layout  The id of layout.
     * @return the view
     */
    public static View createLongView(@NonNull final Context context, @LayoutRes final int layout) {
        View view = inflateView(context, layout);
        showCustomView(view, Toast.LENGTH_LONG);
        return view;
    }

    /**
     * Cancel the toast.
     */
    public static void cancel() {
        if (currentToast != null) {
            currentToast.cancel();
            // Clearing the field makes a later cancel() do nothing.
            currentToast = null;
        }
    }

    private static void showResourceWithDuration(@NonNull final Context context,
                                                 @StringRes final int resourceId,
                                                 final int duration) {
        showToast(context,
                context.getResources().getText(resourceId).toString(),
                duration);
    }

    private static void showFormattedResourceWithDuration(@NonNull final Context context,
                                                          @StringRes final int resourceId,
                                                          final int duration,
                                                          final Object... args) {
        showToast(context,
                String.format(context.getResources().getString(resourceId), args),
                duration);
    }

    private static void showFormattedTextWithDuration(@NonNull final Context context,
                                                      final String format,
                                                      final int duration,
                                                      final Object... args) {
        showToast(context, String.format(format, args), duration);
    }

    private static void showToast(@NonNull final Context context,
                                  final CharSequence text,
                                  final int duration) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // Only one toast is kept at a time: the previous one is cancelled before the new
                // one replaces it.
                cancel();
                // Built from the application context, so the toast itself holds no Activity.
                currentToast = Toast.makeText(context.getApplicationContext(), text, duration);
                TextView tvMessage = currentToast.getView().findViewById(android.R.id.message);
                //获取原有属性
                int oldTextColor = tvMessage.getCurrentTextColor();
                //兼容android M
                TextViewCompat.setTextAppearance(tvMessage, android.R.style.TextAppearance);
                // setTextAppearance above resets the text color, which is why the original was
                // read first. Without a custom color, the original is restored.
                if (textColor != COLOR_DEFAULT) {
                    tvMessage.setTextColor(textColor);
                } else {
                    tvMessage.setTextColor(oldTextColor);
                }
                tvMessage.setGravity(Gravity.CENTER);
                // Any one of the three differing from -1 is enough to apply all three.
                if (gravity != -1 || gravityXOffset != -1 || gravityYOffset != -1) {
                    currentToast.setGravity(gravity, gravityXOffset, gravityYOffset);
                }
                applyBackgroundToText(tvMessage);
                currentToast.show();
            }
        });
    }

    private static void showCustomView(final View view, final int duration) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                cancel();
                // Uses the view's own context, reduced to the application context as for text
                // toasts.
                currentToast = new Toast(view.getContext().getApplicationContext());
                currentToast.setView(view);
                currentToast.setDuration(duration);
                if (gravity != -1 || gravityXOffset != -1 || gravityYOffset != -1) {
                    currentToast.setGravity(gravity, gravityXOffset, gravityYOffset);
                }
                // Custom views only get the container background, as there is no message TextView
                // to adjust.
                applyBackground();
                currentToast.show();
            }
        });
    }

    private static void applyBackground() {
        View toastView = currentToast.getView();
        // A background resource wins over a color. An existing background is tinted with SRC_IN,
        // which keeps its shape and alpha but replaces its color. A view without a background gets
        // a plain ColorDrawable.
        if (bgResId != -1) {
            toastView.setBackgroundResource(bgResId);
        } else if (bgColor != COLOR_DEFAULT) {
            Drawable drawableToast = toastView.getBackground();
            if (drawableToast != null) {
                drawableToast.setColorFilter(
                        new PorterDuffColorFilter(bgColor, PorterDuff.Mode.SRC_IN)
                );
            } else {
                ViewCompat.setBackground(toastView, new ColorDrawable(bgColor));
            }
        }
    }

    private static void applyBackgroundToText(TextView tvMessage) {
        View toastView = currentToast.getView();
        // The resource goes on the container, and the message background is cleared so it does not
        // show on top.
        if (bgResId != -1) {
            toastView.setBackgroundResource(bgResId);
            tvMessage.setBackgroundColor(Color.TRANSPARENT);
        } else if (bgColor != COLOR_DEFAULT) {//自定义背景颜色的情况下
            Drawable drawableToast = toastView.getBackground();
            Drawable drawableTv = tvMessage.getBackground();
            // When both views have a background, only the container is tinted and the text
            // background is cleared, leaving one colored layer. With only one background, that one
            // is tinted. With neither, the container gets the plain color.
            if (drawableToast != null && drawableTv != null) {
                drawableToast.setColorFilter(new PorterDuffColorFilter(bgColor, PorterDuff.Mode.SRC_IN));
                tvMessage.setBackgroundColor(Color.TRANSPARENT);
            } else if (drawableToast != null) {
                drawableToast.setColorFilter(new PorterDuffColorFilter(bgColor, PorterDuff.Mode.SRC_IN));
            } else if (drawableTv != null) {
                drawableTv.setColorFilter(new PorterDuffColorFilter(bgColor, PorterDuff.Mode.SRC_IN));
            } else {
                toastView.setBackgroundColor(bgColor);
            }
        }
    }

    private static View inflateView(@NonNull final Context context, @LayoutRes final int layoutId) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Returns null when no inflater is available.
        return inflater != null ? inflater.inflate(layoutId, null) : null;
    }
}
