/*
 * Base screen that gives every subclass a toolbar, a themed status bar, a fixed design-width
 * density, tips dialogs and an action-mode bar over the toolbar. Each of the three setContentView
 * overrides calls afterSetContentView, which either takes the toolbar declared in the layout or
 * builds one inside a CoordinatorLayout, then applies the theme's status bar colour. Subclasses
 * steer this through overridable hooks that return ids, flags and resources. The tips dialog
 * delegate is created in onCreate, so the dialog methods rely on onCreate having run. Back presses
 * go to an active swipe, then to fragments, then to the action-mode bar, and only then to the
 * default handling.
 */
package com.drarezo.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.FitWindowsFrameLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarezo.base.swipebackhelper.SwipeBackActivity;
import com.drarezo.util.LocaleWrapper;
import com.drarezo.util.ThemeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * K is the type that getAppContext casts the application object to; nothing checks it at compile
 * time.
 */
public class BaseActivity<K> extends SwipeBackActivity implements ITipsDialog, ActionModeCallback {

    private AppCompatTextView navigationBtn;

    private Toolbar mToolbar;

    /**
     * Resolved lazily by getNavigationIconDrawable and kept after the first non-null result.
     */
    private Drawable navigationIconDrawable;

    /**
     * Set in onCreate by casting getApplication(), so the app's Application class must extend
     * BaseApplication or onCreate throws ClassCastException.
     */
    private BaseApplication application;

    /**
     * Null until onCreate runs; every dialog method below dereferences it.
     */
    private TipsDialogDelegate delegate;
    private LinearLayout navigationLayout;

    /**
     * The bar inserted by startActionMode, or null when none is shown; onBackPressed uses it to
     * decide whether a back press only closes the bar.
     */
    private View actionModeView = null;

    /**
     * Resolved once: a resource from getNavigationIconRes wins, and -1 falls back to the theme's
     * navigationIcon attribute. Later overrides or theme changes are not picked up after caching,
     * though a null theme result is looked up again on each call.
     */
    public Drawable getNavigationIconDrawable() {
        if (navigationIconDrawable == null) {
            if(getNavigationIconRes()!=-1){
                navigationIconDrawable = ContextCompat.getDrawable(this,getNavigationIconRes());
            }else {
                navigationIconDrawable = ThemeUtils.getThemeDrawable(this, R.attr.navigationIcon);
            }
        }
        return navigationIconDrawable;
    }

    public boolean hasActionbar() {
        return true;
    }

    public boolean hasBackButton() {
        return true;
    }

    @StringRes
    public int getActionBarTitle() {
        return 0;
    }

    @StringRes
    public int showNavigationText() {
        return 0;
    }

    @Nullable
    public Toolbar.LayoutParams getCustomActionBarLayoutParams() {
        return null;
    }

    @LayoutRes
    public int getCustomActionBarLayout() {
        return R.layout.layout_default_toolbar;
    }

    /**
     * -1 is the marker that tells getNavigationIconDrawable to use the theme attribute instead.
     */
    public @DrawableRes
    int getNavigationIconRes() {
        return -1;
    }

    /**
     * afterSetContentView looks for this id in the layout; when it is absent a toolbar is
     * generated instead.
     */
    @IdRes
    public int getToolbarId() {
        return R.id.default_toolbar;
    }

    /**
     * setToolbarTitle looks for a TextView with this id inside the toolbar and falls back to
     * Toolbar.setTitle when there is none.
     */
    @IdRes
    public int getToolbarTitleId() {
        return android.R.id.text1;
    }

    @IdRes
    public int getToolbarSubtitleId() {
        return android.R.id.text2;
    }

    /**
     * Reads the theme's statusBarColor attribute, black when the theme does not set it; recycle
     * runs in finally so the TypedArray is released even if reading throws.
     */
    @ColorInt
    public int getStatusBarColor() {
        TypedArray arr = this.obtainStyledAttributes(new int[]{R.attr.statusBarColor});
        try {
            return arr.getColor(0, Color.BLACK);
        } finally {
            arr.recycle();
        }
    }

    @ColorInt
    public int compactWhiteBackgroundTxtColor(@ColorInt int color) {
        // On API 20 and above, a pure white status bar becomes grey (189,189,189) unless
        // StatusBarUtil.supportsLightStatusBar() returns true. Other colours pass through unchanged.
        if (color == Color.WHITE && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && !StatusBarUtil.supportsLightStatusBar()) {
            return Color.rgb(189, 189, 189);
        }
        return color;
    }

    public void setStatusBarColor(@ColorInt int color) {
        color = compactWhiteBackgroundTxtColor(color);
        // generatedToolbar is only set in afterSetContentView. Before setContentView it is false,
        // so the setColor() path is taken.
        if (generatedToolbar) {
            StatusBarUtil.setColorForGeneratedToolbar(this, color);
        }else {
            StatusBarUtil.setColor(this, color);
        }
    }

    /**
     * Only acts above KitKat (API 19); on older devices both the light flag and its clearing are
     * skipped.
     */
    public void setWindowLightStatusBar(boolean light) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (light) {
                // If StatusBarUtil.setLightStatusBar() returns false, the grey colour is used as a fallback.
                if (!StatusBarUtil.setLightStatusBar(this)) {
                    setStatusBarColor(Color.rgb(189, 189, 189));
                }
            } else {
                StatusBarUtil.clearLightStatusBar(this);
            }
        }
    }

    /**
     * The context returned by LocaleWrapper.onAttach becomes this activity's base context, so
     * every resource lookup of the activity goes through it.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.onAttach(newBase));
    }

    @Override
    @CallSuper
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate but before a subclass's setContentView, since subclasses must
        // call super first, so views inflated afterwards use the changed density.
        if (adapterScreenSize()) {
            //让当前app永远以同一个宽度来显示，适用于仅适配Android竖屏
            setCustomDensity(getApplication(), this);
        }
        application = (BaseApplication) getApplication();
        // Created through the overridable factory, so a subclass can supply its own delegate; this
        // stored instance is the one all dialog calls use.
        delegate = getTipsDialogDelegate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again after each onStop while registration lasts until onDestroy, so the
        // check avoids EventBus's error on registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    @CallSuper
    protected void onResume() {
        super.onResume();
        clearNotification(this);
    }

    /**
     * Cancels the notification whose id is the package name's hashCode; String.hashCode is
     * deterministic, so any notification posted with that same id is removed each time a screen
     * resumes.
     */
    private void clearNotification(Context context){
        int notificationId=context.getPackageName().hashCode();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager!=null) notificationManager.cancel(notificationId);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Subscribe
    public void onEvent(Integer event) {
    }

    @Override
    protected void onDestroy() {
        // Unregistering only here means a stopped but living activity still receives events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Nullable
    public Toolbar getToolbar() {
        // Only a non-null result is cached. A generated toolbar is stored when it is made, so this
        // lookup only looks for a toolbar declared in the layout.
        if (mToolbar == null) {
            mToolbar = findViewById(getToolbarId());
            return mToolbar;
        }
        return mToolbar;
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView();
    }

    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView();
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView();
    }

    /**
     * With hasActionbar false, no toolbar is searched or built and generatedToolbar keeps its last
     * value; initStatusBar runs last so setStatusBarColor sees the flag that was just set.
     */
    private void afterSetContentView() {
        if(hasActionbar()) {
            Toolbar toolbar = findViewById(getToolbarId());
            if (toolbar == null) {
                //布局里没有toolbar的话自动生成
                generatedToolbar = true;
                generateToolbar();
            } else {
                generatedToolbar = false;
                initActionbar(toolbar);
            }
        }
        initStatusBar();
    }

    /**
     * Colour first, then the light flag, because a failed light-status-bar request overwrites the
     * colour with grey.
     */
    protected void initStatusBar() {
        setStatusBarColor(getStatusBarColor());
        setWindowLightStatusBar(ThemeUtils.getThemeBoolean(this, R.attr.windowLightStatusBar));
    }


    /**
     * 初始化toolbar
     *
     * @param toolbar 控件
     */
    @CallSuper
    protected void initActionbar(@NonNull Toolbar toolbar) {}

    /**
     * Passed to AppBarLayout.LayoutParams.setScrollFlags for a generated toolbar only; 0 keeps it
     * fixed while content scrolls.
     */
    protected int getToolbarScrollFlags(){
        return 0;
    }
    /*
     * Generate a toolbar when the layout has none.
     */

    private boolean generatedToolbar = false;

    /**
     * Only the first child of the content frame is moved; other children stay where they are. A
     * first child that is a MergeLayout is reused as the container through a cast, so such a
     * layout must be a CoordinatorLayout.
     */
    @SuppressLint("ResourceType")
    private void generateToolbar() {

        ViewGroup decorView = getWindow().getDecorView().findViewById(android.R.id.content);

        CoordinatorLayout container;
        View contentView = decorView.getChildAt(0);
        if (contentView instanceof MergeLayout) {
            container = (CoordinatorLayout) contentView;
        } else {
            container = new CoordinatorLayout(this);
            container.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT)
            );
            // A view can have only one parent, so the content is detached here and put back inside
            // the new container further down.
            decorView.removeView(contentView);
            decorView.addView(container, 0);
        }

        AppBarLayout appBar = new AppBarLayout(this);
        appBar.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        );
        Toolbar toolbar = new Toolbar(this);
        final int[] attrs = {R.attr.actionbarColor, R.attr.actionBarSize};
        TypedArray typedArray = getTheme().obtainStyledAttributes(attrs);

        int color;
        int size;
        try {
            color = typedArray.getColor(0, Color.BLACK);
            // The 56 fallback is returned as raw pixels, not dp, when the theme lacks
            // actionBarSize.
            size = typedArray.getDimensionPixelSize(1, 56);
        } finally {
            typedArray.recycle();
        }
        // A zero inset puts the title right after the navigation icon instead of at the default
        // keyline.
        toolbar.setContentInsetStartWithNavigation(0);
        appBar.setBackgroundColor(color);
        // Removes the app bar's shadow.
        appBar.setTargetElevation(0);

        AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                size
        );
        params.setScrollFlags(getToolbarScrollFlags());
        appBar.addView(toolbar, params);

        // Index 0 places the app bar before the content, including before existing children of a
        // reused MergeLayout.
        container.addView(appBar, 0);
        // A reused MergeLayout already holds the content; only a newly built container needs the
        // content added, with ScrollingViewBehavior laying it out below the app bar.
        if (container != contentView) {
            CoordinatorLayout.LayoutParams contentParams = new CoordinatorLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            contentParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
            container.addView(contentView, contentParams);
        }
        // Lets the container pad itself for system bars such as the status bar.
        container.setFitsSystemWindows(true);
        // Stored here so getToolbar, the title setters and startActionMode find the generated
        // toolbar without a lookup by id.
        mToolbar = toolbar;
        initActionbar(toolbar);
    }

    /**
     * Works only on API 21 and up and only once mToolbar is set; for a generated toolbar the
     * shadow belongs to the AppBarLayout, which generateToolbar already sets to zero.
     */
    protected void disableToolbarElevation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mToolbar != null)
            mToolbar.setElevation(0);
    }

    public void setToolbarTitle(@StringRes int res) {
        setToolbarTitle(getString(res));
    }

    public void setToolbarTitle(String title) {
        // mToolbar is filled by generateToolbar() or getToolbar(), so for a toolbar declared in the
        // layout this does nothing until getToolbar() has found it.
        if (mToolbar != null) {
            TextView tvTitle = mToolbar.findViewById(getToolbarTitleId());
            if (tvTitle!=null) {
                tvTitle.setText(title);
                tvTitle.setGravity(Gravity.CENTER);
            }else {
                mToolbar.setTitle(title);
            }
        }
    }

    public void setToolbarSubtitle(@StringRes int res) {
        setToolbarSubtitle(getString(res));
    }

    /**
     * An empty or null subtitle hides the custom subtitle view instead of showing blank text;
     * without such a view the call goes to Toolbar.setSubtitle, which the toolbar handles itself.
     */
    public void setToolbarSubtitle(String title) {
        if (mToolbar != null) {
            TextView subTitle = mToolbar.findViewById(getToolbarSubtitleId());
            if (subTitle!=null) {
                if(TextUtils.isEmpty(title)){
                    subTitle.setVisibility(View.GONE);
                }else {
                    subTitle.setVisibility(View.VISIBLE);
                    subTitle.setText(title);
                    subTitle.setGravity(Gravity.CENTER);
                }
            }else {
                mToolbar.setSubtitle(title);
            }
        }
    }

    /**
     * RESUMED is the last Lifecycle.State, so the comparison is true only while the activity is
     * actually resumed.
     */
    public final boolean isResumedState() {
        return getLifecycle().getCurrentState().ordinal() >= Lifecycle.State.RESUMED.ordinal();
    }

    /**
     * The cast is unchecked: a wrong K shows up as ClassCastException where the caller stores the
     * result, and the result is null before onCreate.
     */
    @SuppressWarnings("unchecked")
    public K getAppContext() {
        return (K) application;
    }

    /**
     * Passing false for attachToRoot lets the parent supply only layout params; the caller must
     * add the view itself, and the cast to T is unchecked.
     */
    protected <T extends View> T inflateView(@NonNull ViewGroup parent, @LayoutRes int resource) {
        return (T) getLayoutInflater().inflate(resource, parent, false);
    }

    /**
     * runOnUiThread makes every dialog method callable from any thread: it runs at once on the UI
     * thread and is queued otherwise. This overload passes true as the cancel flag.
     */
    @Override
    public void showLoading() {
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              delegate.showLoading(true);
                          }
                      }
        );
    }

    @Override
    public void showLoading(final boolean cancel) {
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              delegate.showLoading(cancel);
                          }
                      }
        );
    }

    @Override
    public void showLoading(final String message, final boolean cancel) {
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              delegate.showLoading(message, cancel);
                          }
                      }
        );
    }

    @Override
    public void showTips(final int type, final String message) {
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              delegate.showTips(type, message);
                          }
                      }
        );
    }

    @Override
    public void showTips(final int type, final String message, final boolean backToast) {
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              delegate.showTips(type, message, backToast);
                          }
                      }
        );
    }

    @Override
    public void showTips(final int type, final String message, final long dismissTime) {
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              delegate.showTips(type, message, dismissTime);
                          }
                      }
        );
    }

    @Override
    public void hideTipsDialog() {
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              delegate.hideTipsDialog();
                          }
                      }
        );
    }

    /**
     * Not posted to the UI thread, so from a background thread it may not yet reflect a show or
     * hide call that is still queued.
     */
    @Override
    public boolean isShowing() {
        return delegate.isShowing();
    }

    /**
     * Makes a new delegate on every call; only the one stored in onCreate is used by the dialog
     * methods.
     */
    @Override
    public TipsDialogDelegate getTipsDialogDelegate() {
        return new TipsDialogDelegate(this);
    }

    public TipsDialogDelegate getDialogDelegate() {
        return delegate;
    }

    @Override
    public boolean onActionModeItemClick(@NonNull View view) {
        return false;
    }

    /**
     * Without an action bar or a toolbar, the current bar, or null, is returned unchanged. The bar
     * is added to the parent of swipe_back_layout when that view exists, otherwise to the parent
     * of the content frame, so it sits beside the whole page.
     */
    @Override
    public View startActionMode(int layoutRes) {
        if(!hasActionbar() || getToolbar()==null) return actionModeView;
        View child = findViewById(R.id.swipe_back_layout);
        ViewGroup parent;
        if (child != null) {
            parent = (ViewGroup) child.getParent();
        } else {
            parent = (ViewGroup) findViewById(android.R.id.content).getParent();
        }

        // Removes any earlier bar first, so at most one is attached.
        exitActionMode();
        actionModeView = getLayoutInflater().inflate(layoutRes, parent, false);
        // In a FitWindowsFrameLayout the bar is added last and draws over the page; in other
        // parents it goes first.
        if(parent instanceof FitWindowsFrameLayout){
            parent.addView(actionModeView);
        }else {
            parent.addView(actionModeView, 0);
        }

        // Only the bar's direct children get the listener; nested views and a bar that is not a
        // ViewGroup get no click handling.
        if (actionModeView instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) actionModeView;
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fragments implementing ActionModeCallback are asked in fragment manager
                    // order; the first that returns true stops the chain, otherwise the activity's
                    // own handler gets the click.
                    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof ActionModeCallback) {
                            if (((ActionModeCallback) fragment).onActionModeItemClick(v)) {
                                return;
                            }
                        }
                    }
                    onActionModeItemClick(v);
                }
            };
            for (int i = 0; i < vg.getChildCount(); i++) {
                vg.getChildAt(i).setOnClickListener(onClickListener);
            }
        }
        return actionModeView;
    }

    @Override
    public void exitActionMode() {
        // Only the most recent view from startActionMode is tracked; starting again removes the
        // previous one first.
        if (actionModeView != null && actionModeView.getParent() != null) {
            ((ViewGroup) actionModeView.getParent()).removeView(actionModeView);
            actionModeView = null;
        }
    }

    /**
     * An active swipe is finished first. Otherwise each BackPressListener fragment may consume the
     * press, then an open action-mode bar is closed, and only without one does the activity go
     * back normally.
     */
    @Override
    public void onBackPressed() {
        if(this.isSliding()) {
            this.finishOnSliding();
        }else {
            //先交给fragment处理
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof BackPressListener) {
                    if (((BackPressListener) fragment).onBackPressed()) {
                        return;
                    }
                }
            }
            // EXIT ActionMode
            if (actionModeView != null) {
                exitActionMode();
            }else {
                super.onBackPressed();
            }
        }
    }

    public void addCustomNavigationBtn(View view) {
        navigationLayout.addView(view);
    }

    public LinearLayout getNavigationLayout() {
        return navigationLayout;
    }

    public TextView getNavigationButton() {
        return navigationBtn;
    }

    public void setNavigationOnClickListener(View.OnClickListener onClickListener) {
        getNavigationButton().setOnClickListener(onClickListener);
    }

    /**
     * 动态修改 Density，按设计宽度适配屏幕
     */

    private void setCustomDensity(@NonNull Application application, @NonNull Activity activity) {

        DisplayMetrics appDisplayMetrics = application.getResources().getDisplayMetrics();

        // 按设计宽度计算目标density
        final float targetDensity = appDisplayMetrics.widthPixels * 1.0f / getDesignWith();
        // Keeps the user's font scale ratio. For a 1080 px wide screen, 1080 / 375 gives density
        // 2.88; with scaledDensity / density = 1.15 the scaled density becomes 3.312.
        final float targetScaleDensity = targetDensity * (appDisplayMetrics.scaledDensity / appDisplayMetrics.density);

        // 获取Activity的DisplayMetrics
        DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();
        // Only the activity's metrics change; the application's metrics stay as the base for the
        // next calculation.
        activityDisplayMetrics.density = targetDensity;
        activityDisplayMetrics.scaledDensity = targetScaleDensity;
        // 160 * 2.88 = 460.8, truncated to 460.
        activityDisplayMetrics.densityDpi = (int) (160 * targetDensity);

    }

    /**
     * Override to return false to keep the system density for a screen.
     */
    protected boolean adapterScreenSize(){
        return true;
    }

    /**
     * The width in dp that the full screen width is mapped to by setCustomDensity; 375 by default.
     */
    protected int getDesignWith(){
        return 375;
    }

    /**
     * Posts through the decor view's handler, so the runnable runs on the UI thread after the
     * delay.
     */
    public final void postDelayed(Runnable runnable,long delay) {
        getWindow().getDecorView().postDelayed(runnable,delay);
    }

    public final BaseActivity getActivity(){
        return this;
    }

    /**
     * onBackPressed checks every fragment in the support fragment manager for this interface
     * before handling the press itself.
     */
    public interface BackPressListener{
        /**
         * 用于消耗 onBackPressed() 事件
         * @return true 表示 onBackPressed() 事件已在此处理完(fragment用此勿更改), false 本页面正直接处理
         */
        boolean onBackPressed();
    }

}
