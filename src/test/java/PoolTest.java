/*
 * Tests Pool on its own over a 20 by 20 checker image in a bare framed Applet: drips on the border
 * are ignored, one wake-up gives 250 stages that animFinished counts down, and snooze blocks until
 * wakeUp.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import org.junit.After;
import org.junit.Test;

public class PoolTest {
    /**
     * Declared first so it exists when the pool field below is built from it.
     */
    private final Applet applet = TestHost.inFrame(new Applet(), 20, 20);
    private final Pool pool = new Pool(TestHost.checker(20, 20), applet);

    @After public void close() {
        TestHost.close(applet);
    }

    @Test public void dripOnTheBorderIsIgnored() {
        pool.drip(0, 5);
        pool.drip(19, 5);
        pool.drip(5, 0);
        pool.drip(5, 19);
        // Drips on rows or columns 0 and 19 leave the pool idle; (5,5) is inside and starts it.
        assertTrue(pool.animFinished());
        pool.drip(5, 5);
        assertFalse(pool.animFinished());
    }

    @Test public void animFinishedCountsTheStagesDownThenStaysFinished() {
        pool.wakeUp();
        int stages = 0;
        while (!pool.animFinished() && stages < 1000) stages++;
        assertEquals(250, stages);
        assertTrue(pool.animFinished());
    }

    @Test(timeout = 5000) public void snoozeWaitsUntilWakeUp() throws Exception {
        Thread sleeper = new Thread(pool::snooze);
        sleeper.start();
        sleeper.join(300);
        assertTrue(sleeper.isAlive());
        pool.wakeUp();
        sleeper.join(3000);
        assertFalse(sleeper.isAlive());
        // Stages remain from the wake-up, so snooze returns at once; the timeout fails the test if
        // it blocks.
        pool.snooze(); // stages are left, so it returns at once
    }
}
