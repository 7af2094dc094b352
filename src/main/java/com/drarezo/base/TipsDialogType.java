/*
 * Integer constants for the kind of tips dialog, with a source-only IntDef annotation so lint
 * flags int arguments outside NONE through INFO.
 */
package com.drarezo.base;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TipsDialogType {
    @IntDef({NONE, ERROR, SUCCESS, WARNING, INFO})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {

    }

    public static final int NONE = 0;
    public static final int ERROR = 1;
    public static final int SUCCESS = 2;
    public static final int WARNING = 3;
    public static final int INFO = 4;

}
