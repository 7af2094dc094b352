/*
 * Checks that formatTimeString shows only hour and minute for a date-time string on today's date
 * when the offset is zero.
 */
package com.drarezo.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeUtilsTest {

    @Test
    public void aNoonDateTimeStringTodayShowsNoon() {
        // Clears the offset so the current date here matches the date TimeUtils compares against.
        TimeUtils.setOffset(0);
        // Today in yyyy-MM-dd form, so the input reads like "<today> 12:30:00" and should format
        // as "12:30".
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        assertEquals("12:30", TimeUtils.formatTimeString(RuntimeEnvironment.getApplication(), today + " 12:30:00"));
    }
}
