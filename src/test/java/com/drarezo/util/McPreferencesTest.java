/*
 * Checks that a string and a Parcelable written through one McPreferences instance are read back
 * by a new instance of the same name. It also checks that importing from SharedPreferences copies
 * a key once: a second import after the legacy value changes leaves the imported value alone.
 */
package com.drarezo.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class McPreferencesTest {

    @Test
    public void valuesAndParcelablesSurviveANewInstanceAndImportRunsOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // Initialised with the application before any instance is made.
        McPreferences.Companion.init(app);
        McPreferences.Companion.newInstance("prefs_test", McPreferences.SINGLE_PROCESS_MODE)
                .putString("name", "x").putParcelable("rect", new Rect(1, 2, 3, 4));

        McPreferences again = McPreferences.Companion.newInstance("prefs_test", McPreferences.SINGLE_PROCESS_MODE);
        assertEquals("x", again.getString("name", null));
        // The Rect is read back by its class and compares equal by value.
        assertEquals(new Rect(1, 2, 3, 4), again.getParcelable("rect", Rect.class));

        SharedPreferences legacy = app.getSharedPreferences("legacy", 0);
        legacy.edit().putInt("count", 3).commit();
        again.importFromSharedPreferences(legacy);
        legacy.edit().putInt("count", 9).commit();
        again.importFromSharedPreferences(legacy);
        // Still 3, not 9, because the second import did not overwrite the copied value. Meanwhile
        // the legacy store itself holds 9.
        assertEquals(3, again.getInt("count", 0));
        assertEquals(9, legacy.getInt("count", 0));
    }
}
