/*
 * Stand-in for the mini-program host's screen (DCloud uni-MP, not to be had here): shows which
 * mini-program runs and the name from its released manifest.json; it renders nothing of it.
 */
package io.dcloud.feature.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class DCUniMPActivity extends Activity {
    public static final String EXTRA_APP_ID = "appid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appId = getIntent().getStringExtra(EXTRA_APP_ID);
        String name = appId;
        try {
            File manifest = new File(DCUniMPSDK.getInstance().getAppRunPath(appId), "manifest.json");
            name = new JSONObject(new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8))
                    .optString("name", appId);
        } catch (Exception ignored) {
            // no manifest.json: the app id stands for the name
        }
        TextView text = new TextView(this);
        text.setText("Mini-program " + name + " (" + appId + ")");
        setContentView(text);
    }
}
