/*
 * AppCompatActivity that serves as a LifecycleContext. An RxLifecycle provider built on its own
 * lifecycle emits its Lifecycle events and binds streams to them. getContext returns the activity
 * itself, and getLifecycle is inherited from AppCompatActivity.
 */
package com.drarezo.base;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;

import io.reactivex.Observable;

public class LifecycleActivity extends AppCompatActivity implements LifecycleContext {
    /**
     * Created with this activity instance, so its events follow this activity alone.
     */
    private final LifecycleProvider<Lifecycle.Event> provider = AndroidLifecycle.createLifecycleProvider(this);

    @Override
    @NonNull
    public Observable<Lifecycle.Event> lifecycle() {
        return provider.lifecycle();
    }

    @Override
    @NonNull
    public <T> LifecycleTransformer<T> bindUntilEvent(@NonNull Lifecycle.Event event) {
        return provider.bindUntilEvent(event);
    }

    @Override
    @NonNull
    public <T> LifecycleTransformer<T> bindToLifecycle() {
        return provider.bindToLifecycle();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
