/*
 * Loads module icons into image views with Glide, center-cropped with rounded corners, and falls
 * back to a default drawable. Before loading, it checks that the view's context is still usable.
 */
package com.branoro.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.branoro.connect.R;

public class GlideUtil {
    // load module icon, center-cropped with rounded corners
    public static void loadModuleIcon(@NonNull ImageView imageView, String path) {
        // Glide cannot start a load for a destroyed activity, so unusable contexts end the call
        // with the image left unchanged.
        if (!contextAvailable(imageView.getContext())) {
            return;
        }
        // An empty path, or one starting with "drawable:", loads the bundled default icon with the
        // same transform and no network request.
        if (TextUtils.isEmpty(path) || path.startsWith("drawable:")) {
            Glide.with(imageView)
                    .load(R.drawable.wrap_default_module_icon)
                    .apply(RequestOptions.bitmapTransform(createProfileTransform(imageView.getContext())))
                    .into(imageView);
        } else {
            // The default icon serves as placeholder until the remote image arrives.
            Glide.with(imageView)
                    .load(path)
                    .apply(RequestOptions.bitmapTransform(createProfileTransform(imageView.getContext()))
                            .placeholder(R.drawable.wrap_default_module_icon))
                    .into(imageView);
        }
    }

    public static Transformation<Bitmap> createProfileTransform(Context context) {
        // Cropping runs before rounding, so the corners are cut on the cropped image. The radius
        // comes from a dimension resource converted to pixels.
        return new MultiTransformation<>(
                new CenterCrop(),
                new RoundedCorners(context.getResources().getDimensionPixelSize(R.dimen.wrap_profile_rounded_corner_radius))
        );
    }


    // 判断 context 是否可用
    public static boolean contextAvailable(Context context) {
        if (context == null) {
            return false;
        }
        // Only Activity contexts are checked for destroyed or finishing state; any other non-null
        // context counts as available.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return false;
            }
        }
        return true;
    }
}
