/*
 * Shows a full-screen, swipeable guide built from drawables named g1 to g9, then routes to
 * MainActivity. onCreate loads the images. If any load, afterViews wires up the pager, indicator,
 * skip and back controls; if none do, handleRoute runs at once. The "from" extra decides whether
 * the screen was opened from the splash screen. That shows skip instead of back and, together with
 * the tap-last-page setting, makes tapping the last image the way in. When that setting is off,
 * the indicator is shown and the enter button appears only on the last page.
 */
package com.drarezo.start.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jakewharton.rxbinding2.view.RxView;
import com.drarezo.base.LifecycleActivity;
import com.drarezo.log.MLog;
import com.drarezo.util.AppConfig;
import com.branoro.activity.MainActivity;
import com.branoro.bean.ConfigBean;
import com.branoro.common.sdk.util.URL;
import com.branoro.connect.R;
import com.branoro.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GuidePageActivity extends LifecycleActivity {

    /**
     * Builds the launching intent: from() stores the FROM_EXTRA value, start() launches through
     * the given context, and get() hands the intent to callers that launch it themselves.
     */
    public static class IntentBuilder {
        private Context context;
        private Intent intent;

        private IntentBuilder(Context context) {
            this.context = context;
            this.intent = new Intent(context, GuidePageActivity.class);
        }

        public IntentBuilder from(String from) {
            intent.putExtra(FROM_EXTRA, from);
            return this;
        }

        public void start() {
            context.startActivity(intent);
        }

        public Intent get() {
            return intent;
        }
    }

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    private ViewPager view_pager;
    private Button guide_button;
    private TextView back_tv;
    private TextView guide_skip;

    private Drawable[] guides;
    public static final String FROM_EXTRA = "from";
    private String from;
    /**
     * Set in onCreate: true only when from is exactly "splash". TextUtils.equals treats a missing
     * extra (null) as not equal.
     */
    private boolean isFromSplash = false;
    private PageIndicatorView pageIndicatorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is applied to the window before the content view is set, so the
        // guide is laid out without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_page);
        ButterKnife.bind(this);
        from = getIntent().getStringExtra(FROM_EXTRA);
        // Back already closes the screen here, even on the path where afterViews never runs.
        findViewById(R.id.back_tv).setOnClickListener(v -> finish());
        try {
            // Guide images are drawables g1..g9; loading stops at the first missing one
            List<Drawable> drawables = new ArrayList<>();
            // Example: if g1 to g4 exist and g5 does not, guides holds 4 images. A g10 is never
            // looked at, because i stops at 9.
            for (int i = 1; i < 10; i++){
                String name = "g" + i;
                int resId = getResources().getIdentifier(name, "drawable", getPackageName());
                // getIdentifier returns 0 when no drawable has that name.
                if (resId == 0){
                    break;
                }
                drawables.add(getResources().getDrawable(resId));
            }
            guides = drawables.toArray(new Drawable[drawables.size()]);
        }catch (Exception e) {
            MLog.e(e);
        }finally{
            // This runs in finally, so routing still happens if loading threw. If the throw came
            // before the array was built, guides stays null and handleRoute is taken.
            isFromSplash = TextUtils.equals(from, "splash");
            if (guides != null && guides.length > 0){
                afterViews();
            }else{
                handleRoute();
            }
        }
    }

    private void afterViews() {
        view_pager = findViewById(R.id.view_pager);
        back_tv = findViewById(R.id.back_tv);
        guide_button = findViewById(R.id.guide_button);
        guide_skip = findViewById(R.id.guide_skip);
        pageIndicatorView = findViewById(R.id.pageIndicatorView);
        guide_button.setOnClickListener(v -> handleRoute());
        // The indicator's count must match the adapter's getCount, which is guides.length.
        pageIndicatorView.setCount(guides.length);
        pageIndicatorView.setViewPager(view_pager);
        // In tap-last-page mode the dots are hidden, and onPageSelected below leaves the enter
        // button alone.
        if (AppConfig.reader.isTapLastPageToEnter()){
            pageIndicatorView.setVisibility(View.GONE);
        }else{
            pageIndicatorView.setVisibility(View.VISIBLE);
        }

        guide_skip.setOnClickListener(v -> handleRoute());
        if (isFromSplash) {
            back_tv.setVisibility(View.GONE);
            guide_skip.setVisibility(View.VISIBLE);
        } else {
            back_tv.setVisibility(View.VISIBLE);
            guide_skip.setVisibility(View.GONE);
        }
        view_pager.setAdapter(new GuidePageAdapter());
        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (!AppConfig.reader.isTapLastPageToEnter()){
                    // Example: with 4 guides, the button shows only at position 3. onPageSelected
                    // fires only on page changes, so on first display the button keeps the
                    // visibility the layout gave it.
                    if (position == guides.length - 1) {
                        guide_button.setVisibility(View.VISIBLE);
                    } else {
                        guide_button.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // This is reached only when the guide was actually shown. It stores APP_BUILD under
        // sys_version_code.
        ConfigBean.getInstance().config("sys_version_code", URL.APP_BUILD); // 记下引导页版本信息
    }

    private void handleRoute(){
        // finish() removes the guide from the back stack, so Back from MainActivity does not
        // return here.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private class GuidePageAdapter extends PagerAdapter {

        /**
         * Holds the page views currently attached: instantiateItem adds each one and destroyItem
         * removes it.
         */
        private List<View> groupView;

        public GuidePageAdapter() {
            groupView = new ArrayList<View>();
        }

        @Override
        public int getCount() {
            return guides.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view instantiateItem returned for this page.
            container.removeView((View) object);
            groupView.remove(object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            ImageView imageView = new ImageView(getBaseContext());
            imageView.setImageDrawable(guides[position]);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(layoutParams);
            groupView.add(imageView);
            // Index 0 places the new page under any views already in the container.
            container.addView(imageView, 0);
            // Tapping to enter is wired only on the last page, and only when opened from splash
            // with tap-last-page on. throttleFirst drops repeat taps within one second, so a fast
            // double tap cannot start MainActivity twice.
            if (isFromSplash && AppConfig.reader.isTapLastPageToEnter() && position == getCount()-1){
                RxView.clicks(imageView)
                        .throttleFirst(1,TimeUnit.SECONDS)
                        .subscribe(v -> handleRoute());
            }
            return imageView;
        }
    }
}
