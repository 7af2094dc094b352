/*
 * Drives LivePlayerView through start, pause, resume, stop and activity destruction in one
 * Robolectric activity. The player's state is read from the text of the first child of the
 * TXCloudVideoView host, which shows "playing" or "paused" with the URL, or nothing when stopped.
 */
package com.branoro.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.tencent.rtmp.ui.TXCloudVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LivePlayerViewTest {

    @Test
    public void playsPausesResumesStopsAndIsDestroyedWithTheActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LivePlayerView live = new LivePlayerView(new WXSDKInstance(activity), null, new BasicComponentData("live"));
        TXCloudVideoView host = live.getHostView();
        // A loopback URL, so nothing leaves the machine.
        String url = "http://127.0.0.1/live/stream.flv";

        live.startPlay(url, 1);
        assertEquals("playing " + url, frame(host));
        live.pause();
        assertEquals("paused " + url, frame(host));
        live.resume();
        assertEquals("playing " + url, frame(host));
        live.stop();
        assertEquals("", frame(host));
        // Resuming after stop does nothing: the frame stays empty.
        live.resume();
        assertEquals("", frame(host));

        live.startPlay(url, 1);
        // Keep the child before destruction removes every child from the host, so its text can
        // still be checked afterwards.
        TextView picture = (TextView) host.getChildAt(0);
        live.onActivityDestroy();
        assertEquals(0, host.getChildCount());
        assertEquals("", picture.getText().toString()); // the player was stopped

    }

    /**
     * Throws if the host has no children or its first child is not a TextView.
     */
    private static String frame(TXCloudVideoView host) {
        return ((TextView) host.getChildAt(0)).getText().toString();
    }
}
