package cn.talvizo.silkroad;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import cn.talvizo.silkroad.server.BackEnd;

/** What the tests share: the back-end stand-in and waiting for network answers. */
public class TestSupport {

    /**
     * Each test calls this before using the back end. Checked exceptions are wrapped, so callers
     * need not declare them.
     */
    public static BackEnd backEnd() {
        try {
            return BackEnd.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, or fails after the deadline. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The wall-clock limit is 15 s. The looper is idled before every check, and the condition
        // gets one last check before the deadline can fail the test.
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                // The short sleep lets network threads post their answers before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
