/*
 * Checks that AliPayAuthResult copies only its known keys out of a Bundle and takes its result
 * code from the constructor argument, not from the bundle; Robolectric supplies a working Bundle.
 */
package com.branoro.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AliPayAuthResultTest {

    @Test
    public void takesOnlyTheFourKeysAndTheCallersResultCode() {
        Bundle data = new Bundle();
        data.putString("result_code", "SUCCESS");
        data.putString("auth_code", "abc");
        data.putString("scope", "auth_user");
        // A string under "resultCode" must not replace the int given to the constructor, so 9000
        // is expected below, not 7; "other" must be ignored.
        data.putString("resultCode", "7");
        data.putString("other", "x");

        AliPayAuthResult result = new AliPayAuthResult(data, 9000);

        assertEquals("SUCCESS", result.getResult_code());
        assertEquals("abc", result.getAuth_code());
        assertEquals("auth_user", result.getScope());
        // No "state" key was put, so the getter gives null.
        assertNull(result.getState());
        assertEquals(9000, result.getResultCode());
    }
}
