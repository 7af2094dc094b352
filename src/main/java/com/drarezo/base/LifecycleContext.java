/*
 * Combines an Rx lifecycle event provider with access to a Context and the architecture Lifecycle.
 */
package com.drarezo.base;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;

import com.trello.rxlifecycle2.LifecycleProvider;

public interface LifecycleContext extends LifecycleProvider<Lifecycle.Event> {
    Context getContext();

    Lifecycle getLifecycle();
}
