/*
 * Checks that timing a screen writes a JSON record to a per-minute file in the app's files
 * directory, named by the stamp kept in shared preferences. The stamp is first set ten minutes in
 * the past, so the assertion also shows that a stale stamp gives way to the current minute.
 */
package cn.talvizo.silkroad.analysic;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.talvizo.silkroad.util.SPUtil;

@RunWith(RobolectricTestRunner.class)
public class TimeAnalysicTest {

    @Test
    public void timeOnAScreenGoesToTheFileItsStoredStampNames() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Minutes since the epoch, the unit of the stored stamp and the file name.
        long minute = System.currentTimeMillis() / 60000;
        long earlier = minute - 10;
        // commit() writes synchronously, so the old stamp is in place before the analysis reads
        // it.
        context.getSharedPreferences("file_timestamp", 0).edit().putLong("timestamp", earlier).commit();
        // As a feed page does it: created with the view, timed while it is shown.
        TimeAnalysic analysis = TimeAnalysic.getTimeAnalysis(context);
        analysis.setCategory("NEWS");
        analysis.setLable("3");
        analysis.startAnalysis();
        analysis.stopAnalysis();

        long stamp = SPUtil.getFileTimeStamp(context);
        // One file a minute.
        assertTrue(stamp + " " + minute, stamp >= minute && stamp <= minute + 1);
        File log = new File(context.getFilesDir(), "TimeAnalysic" + stamp + ".txt");
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(text, text.contains("\"category\":\"NEWS\"") && text.contains("\"time\""));
    }
}
