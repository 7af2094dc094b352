/*
 * Contract for starting an action mode from a layout resource, handling clicks on its views, and
 * ending it.
 */
package com.drarezo.base;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public interface ActionModeCallback {
    @Nullable
    View startActionMode(@LayoutRes int menuId);

    boolean onActionModeItemClick(@NonNull View view);

    void exitActionMode();
}
