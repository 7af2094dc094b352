/*
 * Reads theme attribute values from a Context as typed results. Booleans, resource ids and
 * drawables go through obtainStyledAttributes on a one-element attribute array. Floats, ints,
 * color state lists, dimensions and strings go through Theme.resolveAttribute with references
 * followed. Every method is static and independent, and a separate lookup maps a drawable name to
 * its id.
 */
package com.drarezo.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

public class ThemeUtils {

    public static boolean getThemeBoolean(Context context, int attrId) {
        // Index 0 of the TypedArray is the single requested attribute; an unset attribute yields
        // false.
        TypedArray ta = context.obtainStyledAttributes(new int[]{attrId});
        boolean ret = ta.getBoolean(0, false);
        // recycle returns the array to a shared pool, so it is called only after the value has
        // been copied out.
        ta.recycle();
        return ret;
    }

    public static float getThemeFloat(Context context, int attrId) {
        TypedValue typedValue = new TypedValue();
        // The boolean result of resolveAttribute is ignored. An unresolved attribute leaves data
        // at 0, which getFloat reads as 0.0.
        context.getTheme().resolveAttribute(attrId, typedValue, true);
        return typedValue.getFloat();
    }

    public static int getThemeInt(Context context, int attrId) {
        final TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attrId, typedValue, true);
        // Returns raw data: an ARGB int for a color, but a packed complex value for a dimension,
        // so dimensions belong in getThemeDimensionPixelSize.
        return typedValue.data;
    }

    @SuppressWarnings("deprecation")
    public static ColorStateList getThemeColorStateList(Context context, int attrId) {
        final TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attrId, typedValue, true);
        // Uses the resolved resourceId rather than data, so the attribute must point at a color
        // resource.
        return ContextCompat.getColorStateList(context, typedValue.resourceId);
    }

    public static Drawable getThemeDrawable(Context context, int attrId) {
        TypedArray ta = context.obtainStyledAttributes(new int[]{attrId});
        final int resId = ta.getResourceId(0, 0);
        // The drawable is loaded before recycle because resId has already been copied out of the
        // array.
        Drawable ret = ContextCompat.getDrawable(context, resId);
        ta.recycle();
        return ret;
    }

    public static int getThemeResourceId(Context context, int attrId) {
        TypedArray ta = context.obtainStyledAttributes(new int[]{attrId});
        int ret = ta.getResourceId(0, 0);
        ta.recycle();
        return ret;
    }

    public static int getThemeDimensionPixelSize(Context context, int attrId) {
        final TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attrId, typedValue, true);
        // Converts the packed value to pixels with the display density. For example, 16dp at
        // density 2.0 gives 32, and any non-zero size yields at least one pixel.
        return TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
    }

    public static String getThemeString(Context context, int attrId) {
        final TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attrId, typedValue, true);
        // The attribute must resolve to a string, because string is dereferenced without a null
        // check.
        return typedValue.string.toString();
    }

    public static int getDrawableIdByName(Context context, String name) {
        // Returns 0 when the app package has no drawable with this name.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

}
