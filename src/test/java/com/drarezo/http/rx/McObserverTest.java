/*
 * Checks how McObserver turns a Result into a callback: which codes count as success, which become
 * IgnoreException, AccessTokenExpiredException or a plain McHttpException, and which text the
 * error toast shows. Each run builds a Result from JSON, subscribes one observer and asserts
 * onFinal was called exactly once.
 */
package com.drarezo.http.rx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.drarezo.http.error.AccessTokenExpiredException;
import com.drarezo.http.error.IgnoreException;
import com.drarezo.http.error.McHttpException;
import com.drarezo.http.result.Result;
import com.google.gson.Gson;

import io.reactivex.Observable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class McObserverTest {

    private final List<Object> events = new ArrayList<>();

    @Test
    public void resultCodesBecomeSuccessOrTypedErrors() {
        // Codes 0 and 1 both count as success, so the parsed Result itself is delivered.
        run(0, "ok");
        run(1, "ok");
        assertEquals(2, events.size());
        assertTrue(events.get(0) instanceof Result);

        // Code -1 becomes IgnoreException.
        run(-1, "quiet");
        assertTrue(events.get(2) instanceof IgnoreException);
        // 30004 gives the expired-token type, keeping the code; 500 gives a plain McHttpException
        // whose message is the result's msg.
        run(30004, "expired");
        McHttpException expired = (McHttpException) events.get(3);
        assertTrue(expired instanceof AccessTokenExpiredException);
        assertEquals(30004, expired.getErrorCode());
        run(500, "server down");
        McHttpException other = (McHttpException) events.get(4);
        assertEquals(McHttpException.class, other.getClass());
        assertEquals("server down", other.getMessage());
    }

    @Test
    public void errorToastShowsTheBundleTextForACodeWithoutMessage() {
        // With an empty message, code 60004 shows text from the app's resource bundle; with a null
        // message, 777 shows the code itself; a given message is shown as is.
        run(60004, "");
        assertEquals("Your session has expired, please sign in again", ShadowToast.getTextOfLatestToast());
        run(777, null);
        assertEquals("777", ShadowToast.getTextOfLatestToast());
        run(778, "given text");
        assertEquals("given text", ShadowToast.getTextOfLatestToast());
    }

    private void run(int code, String msg) {
        // Gson writes a null msg as the JSON literal null, so the Result's msg is null, not the
        // string "null".
        Result<?> result = new Gson().fromJson("{\"code\":" + code + ",\"msg\":" + new Gson().toJson(msg) + "}", Result.class);
        // A one-element array, since the anonymous observer can only change state it holds by
        // reference.
        final int[] finals = {0};
        Observable.just(result).subscribe(new McObserver<Result<?>>(RuntimeEnvironment.getApplication()) {
            @Override
            public void onSuccess(Result<?> body) {
                events.add(body);
            }

            @Override
            public void onFailed(Throwable e) {
                events.add(e);
            }

            @Override
            public void onFinal() {
                finals[0]++;
            }

            @Override
            public boolean showToast(Throwable e) {
                return true;
            }

            @Override
            public void report(Context context, Throwable throwable) {
            }
        });
        assertEquals(1, finals[0]);
    }
}
