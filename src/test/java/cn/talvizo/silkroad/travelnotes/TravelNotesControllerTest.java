/*
 * Checks what the listener of TravelNotesController.getTravelNotes is told. With the back end
 * running it gets true and the same list the controller keeps; with the back end's HTTP server
 * stopped it gets false.
 */
package cn.talvizo.silkroad.travelnotes;

import static cn.talvizo.silkroad.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.talvizo.silkroad.ArticlesSupport;
import cn.talvizo.silkroad.TestSupport;
import cn.talvizo.silkroad.server.BackEnd;
import cn.talvizo.silkroad.travelnotes.tool.TravelNotesController;

@RunWith(RobolectricTestRunner.class)
public class TravelNotesControllerTest {

    /**
     * One entry per listener call: the success flag, then the result.
     */
    private final List<Object[]> results = new ArrayList<>();

    /**
     * Uses the controller singleton and waits until the listener has been called. Callers clear
     * results between calls, so index 0 is always the latest call.
     */
    private void getNotes() {
        TravelNotesController.getInstance(RuntimeEnvironment.getApplication())
                .getTravelNotes((ok, result) -> results.add(new Object[] {ok, result}));
        waitFor("the listener", () -> !results.isEmpty());
    }

    @Test
    public void theListenerIsToldOfTheNotesAndOfAFailure() throws Exception {
        // The first fetch goes through a new request queue.
        ArticlesSupport.freshRequestQueue();
        getNotes();
        assertTrue((Boolean) results.get(0)[0]);
        assertFalse(((List<?>) results.get(0)[1]).isEmpty());
        assertEquals(TravelNotesController.getInstance(RuntimeEnvironment.getApplication()).getJourneyInfos(), results.get(0)[1]);

        results.clear();
        ((HttpServer) System.getProperties().remove(BackEnd.class.getName())).stop(0);
        try {
            getNotes();
            assertFalse((Boolean) results.get(0)[0]);
        } finally {
            // The back end is brought back in finally, so later tests have one even if the
            // assertion fails.
            TestSupport.backEnd();
        }
    }
}
