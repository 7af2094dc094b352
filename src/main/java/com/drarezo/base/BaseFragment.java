/*
 * Base fragment that, once attached, sends loading and tips dialog calls to a TipsDialogDelegate
 * on the main thread, sharing the host's delegate when the host is a BaseActivity. It stays
 * registered with the default EventBus from onStart until onDestroyView. The empty onEvent
 * subscriber gives every subclass the subscriber method that EventBus requires for register. It
 * also exposes an RxLifecycle provider built on its own lifecycle. Action mode calls go to a host
 * that implements ActionModeCallback, and back presses are passed down to child fragments.
 */
package com.drarezo.base;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;

import io.reactivex.Observable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

public abstract class BaseFragment extends Fragment
        implements BaseActivity.BackPressListener, ITipsDialog,ActionModeCallback,LifecycleContext{
    private TipsDialogDelegate delegate;
    /**
     * Built from this fragment at construction, so lifecycle() emits this fragment's Lifecycle
     * events and the bind methods cut streams off at those events.
     */
    private final LifecycleProvider<Lifecycle.Event> provider = AndroidLifecycle.createLifecycleProvider(this);
    @Nullable
    protected FragmentActivity mActivity;
    @Nullable
    protected Context mContext;

    @Override
    @CallSuper
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = getContext();
        mActivity = getActivity();
        // Fetched here so the show and hide calls below have a delegate; they read the field
        // directly and expect onAttach to have run.
        delegate=getTipsDialogDelegate();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run many times while the view lives, and registering an already registered
        // subscriber makes EventBus throw, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with onStart; a later onStart after a new view is created registers the fragment
        // again.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The no-argument form shows a cancelable loading dialog.
                delegate.showLoading(true);
            }
        });

    }

    @Override
    public void showLoading(boolean cancelable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                delegate.showLoading(cancelable);
            }
        });

    }

    @Override
    public void showLoading(String msg, boolean cancelable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                delegate.showLoading(msg, cancelable);
            }
        });

    }

    @Override
    public void showTips(@TipsDialogType.Type int type, String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                delegate.showTips(type, msg);
            }
        });

    }

    @Override
    public void showTips(@TipsDialogType.Type int type, String msg, long dismissTime) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                delegate.showTips(type, msg, dismissTime);
            }
        });
    }

    @Override
    public void showTips(@TipsDialogType.Type int type, String msg, boolean backToast) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                delegate.showTips(type, msg, backToast);
            }
        });
    }

    @Override
    public void hideTipsDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                delegate.hideTipsDialog();
            }
        });
    }

    @Override
    public boolean isShowing() {
        // Reads the delegate on the calling thread, with no hop to the main thread.
        return delegate.isShowing();
    }

    @Override
    public TipsDialogDelegate getTipsDialogDelegate() {
        // Created once: a BaseActivity host lends its own delegate, so the fragment and the
        // activity share one delegate; otherwise a new delegate is made for the host.
        if(delegate==null) {
            if (getActivity() instanceof BaseActivity) {
                delegate = ((BaseActivity) getActivity()).getTipsDialogDelegate();
            } else {
                delegate = new TipsDialogDelegate(getActivity());
            }
        }
        return delegate;
    }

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

    @CallSuper
    @Nullable
    @Override
    public View startActionMode(@LayoutRes int layoutRes) {
        // Yields null when there is no host or the host does not implement ActionModeCallback.
        return getActivity() != null && getActivity() instanceof ActionModeCallback ? ((ActionModeCallback) getActivity()).startActionMode(layoutRes) : null;
    }

    @CallSuper
    @Override
    public void exitActionMode() {
        if (getActivity() != null && getActivity() instanceof ActionModeCallback) {
            ((ActionModeCallback) getActivity()).exitActionMode();
        }
    }

    @Override
    public boolean onActionModeItemClick(@NonNull View view) {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Child fragments that implement BackPressListener are asked in list order, and the first
        // one returning true consumes the press. If there are none, or none consumes it, the
        // method returns false.
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof BaseActivity.BackPressListener) {
                BaseActivity.BackPressListener backPressListener = (BaseActivity.BackPressListener) fragment;
                if (backPressListener.onBackPressed()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 在主线程执行 runnable；fragment 未依附 activity 时改用主线程 Handler,
     * 建议使用此方法,不使用fragment.getActivity().runOnUiThread();
     */
    public void runOnUiThread(Runnable runnable) {
        // When the fragment is neither attached nor holding a context, the runnable is dropped
        // without running. Activity.runOnUiThread runs it at once if the caller is already on the
        // main thread.
        if (isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        } else if (getContext() != null) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public final void postDelayed(Runnable runnable, long delayMillis) {
        // Uses the view's queue only when the view exists and falls back to a main-thread Handler;
        // if there is no context either, nothing is posted.
        if (isAdded() && getActivity() != null && getView() != null) {
            getView().postDelayed(runnable, delayMillis);
        } else if (getContext() != null) {
            new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
        }
    }


    /**
     * EventBus 的 int 事件，子类可覆写处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Integer type) {
    }




}
