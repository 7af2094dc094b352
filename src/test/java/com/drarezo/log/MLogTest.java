/*
 * Checks that MLog writes formatted lines into a single .log file under its log folder: lines
 * below its level are dropped, the caller's method, file and line number are included, and tags,
 * exceptions and maps are formatted. The appender is closed before the folder is searched
 * recursively and the file is read as UTF-8.
 */
package com.drarezo.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MLogTest {

    @Test
    public void callsLandAsFormattedLinesInTheLogFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MLog.init(app, true);
        MLog.v("dropped below the level");
        MLog.d("hello %s", "world");
        MLog.tag("Net").e(new IllegalStateException("boom"));
        MLog.i(Collections.singletonMap("k", "v"));
        // Closed before the files are read.
        MLog.appenderClose();

        List<File> logs = new ArrayList<>();
        collect(new File(MLog.getLogFolderPath(app)), logs);
        // All calls must land in exactly one log file.
        assertEquals(1, logs.size());
        String text = new String(Files.readAllBytes(logs.get(0).toPath()), "UTF-8");

        assertFalse(text.contains("dropped"));
        // The first line is a D-level entry with date and time, two numbers, the [MLog] tag, a
        // bracketed field, the caller as method and file:line, a tab and the text; (?s) lets the
        // trailing .* match the remaining lines.
        assertTrue(text, text.matches("(?s)\\[D]\\[\\d{4}-\\d\\d-\\d\\d [\\d:.]+]\\[\\d+, \\d+]\\[MLog] \\[[^]]+] "
                + "MLogTest\\.callsLandAsFormattedLinesInTheLogFile\\(MLogTest\\.java:\\d+\\)\thello world\n.*"));
        assertTrue(text, text.contains("[Net] ") && text.contains("java.lang.IllegalStateException: boom"));
        assertTrue(text, text.contains("k -> v"));
    }

    private static void collect(File dir, List<File> out) {
        File[] files = dir.listFiles();
        // listFiles gives null when the folder is missing or unreadable, so nothing is added.
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) collect(f, out);
            else if (f.getName().endsWith(".log")) out.add(f);
        }
    }
}
