/*
 * Stand-in for the mini-program host's screen (DCloud uni-MP, not to be had here): shows which
 * mini-program runs and the name from its released manifest.json (it renders nothing of it), and,
 * as the host does for the mini-program's script, creates the registered Weex modules and
 * components for this page, shows the components' views and hands them the page's events.
 */
package io.dcloud.feature.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class DCUniMPActivity extends Activity {
    public static final String EXTRA_APP_ID = "appid";

    private final List<WXModule> modules = new ArrayList<>();
    private final List<WXComponent<?>> components = new ArrayList<>();
    private WXSDKInstance instance;
    private LinearLayout page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = new WXSDKInstance(this);
        String appId = getIntent().getStringExtra(EXTRA_APP_ID);
        String name = appId;
        try {
            File manifest = new File(DCUniMPSDK.getInstance().getAppRunPath(appId), "manifest.json");
            name = new JSONObject(new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8))
                    .optString("name", appId);
        } catch (Exception ignored) {
            // no manifest.json: the app id stands for the name
        }
        page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText("Mini-program " + name + " (" + appId + ")");
        page.addView(text);
        setContentView(page);
    }

    /** The page's instance of a registered module (what the script's requireNativePlugin gives). */
    public WXModule module(String name) throws Exception {
        for (WXModule module : modules) {
            if (module.getClass() == WXSDKEngine.getModuleClass(name)) return module;
        }
        WXModule module = WXSDKEngine.getModuleClass(name).newInstance();
        module.mWXSDKInstance = instance;
        modules.add(module);
        return module;
    }

    /** A new registered component, its view added to the page. */
    public WXComponent<?> component(String type, String ref) throws Exception {
        WXComponent<?> component = WXSDKEngine.getComponentClass(type)
                .getConstructor(WXSDKInstance.class, WXVContainer.class, BasicComponentData.class)
                .newInstance(instance, null, new BasicComponentData(ref));
        page.addView(component.getHostView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        components.add(component);
        return component;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (WXModule module : modules) module.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (WXComponent<?> component : components) component.onActivityResume();
    }

    @Override
    protected void onPause() {
        for (WXComponent<?> component : components) component.onActivityPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        for (WXComponent<?> component : components) component.onActivityStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        for (WXComponent<?> component : components) component.onActivityDestroy();
        super.onDestroy();
    }
}
