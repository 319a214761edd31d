/*
 * Robolectric tests for the task dispatcher, the serial executor and the logger's level filtering.
 * Step is a recording task that appends its label and thread id to a shared list and counts down a
 * latch, or throws when its label is null, which lets tests check order, thread and error
 * handling. Tests change static debug and log-level settings, and the After method resets them so
 * each test starts from known values.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    @After
    public void restore() {
        DebugSettings.debugMode = false;
        ApptimizeLogger.setLevel(ApptimizeOptions.LogLevel.VERBOSE);
    }

    static class Step extends NamedRunnable {
        final List<String> seen;
        final String label;
        final CountDownLatch done;

        Step(List<String> seen, String label, CountDownLatch done) {
            this.seen = seen;
            this.label = label;
            this.done = done;
        }

        @Override
        public void run() {
            // A null label makes the task fail before it touches the list or the latch, so a
            // failing task leaves no entry in seen.
            if (label == null) {
                throw new IllegalStateException();
            }
            seen.add(label + Thread.currentThread().getId());
            done.countDown();
        }
    }

    @Test
    public void postedTasksRunOnTheWorkerInOrderAndSurviveAThrowingTask() throws Exception {
        DebugSettings.debugMode = true;
        List<String> seen = new CopyOnWriteArrayList<String>();
        // The latch counts two, matching the two tasks that can count down; the throwing task
        // never does.
        CountDownLatch done = new CountDownLatch(2);
        TaskDispatcher.post(new Step(seen, "a", done));
        TaskDispatcher.post(new Step(seen, null, done));
        TaskDispatcher.post(new Step(seen, "b", done));
        assertTrue(done.await(5, TimeUnit.SECONDS));

        long worker = TaskDispatcher.getActiveId();
        // The worker's id must differ from the test thread's, so the posted tasks did not run
        // inline.
        assertNotEquals(Thread.currentThread().getId(), worker);
        // Both entries carry the same worker id and keep posting order, and b still runs after the
        // middle task threw.
        assertEquals(List.of("a" + worker, "b" + worker), seen);
        // The middle task's exception must appear as an ERROR-level log entry with that exception
        // attached.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.type == Log.ERROR && l.throwable instanceof IllegalStateException));
    }

    @Test
    public void runSyncReturnsWhatItsTaskComputed() {
        final AtomicReference<String> result = new AtomicReference<String>();
        // The result is read right after the call without waiting, so runSync must have finished
        // the task before returning.
        TaskDispatcher.runSync(new NamedRunnable() {
            @Override
            public void run() {
                result.set("value");
            }
        });
        assertEquals("value", result.get());
    }

    @Test
    public void serialExecutorRunsTasksOneAfterAnother() {
        // The cached pool alone could run tasks in parallel; the serial executor wrapping it must
        // run them in order.
        SerialExecutor executor = new SerialExecutor(Executors.newCachedThreadPool());
        List<String> seen = new CopyOnWriteArrayList<String>();
        CountDownLatch done = new CountDownLatch(2);
        executor.execute(new Step(seen, "x", done));
        // runAndWait returns after y has run, and serial order means x ran before it, so no latch
        // wait is needed.
        executor.runAndWait(new Step(seen, "y", done));
        assertEquals(2, seen.size());
        assertTrue(seen.get(0).startsWith("x") && seen.get(1).startsWith("y"));
    }

    @Test
    public void forcedLogsBelowTheLevelAreDroppedAndOthersWritten() {
        ShadowLog.clear();
        // At WARNING level, forced info is dropped, forced warning and forced error are written,
        // and the unforced error is expected not to be written, leaving exactly two entries.
        ApptimizeLogger.setLevel(ApptimizeOptions.LogLevel.WARNING);
        ApptimizeLogger.logForcedInfo("t", "below");
        ApptimizeLogger.logForcedWarning("t", "at");
        ApptimizeLogger.logForcedError("t", "above");
        ApptimizeLogger.logError("t", "not forced");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        assertEquals(2, logs.size());
        assertEquals(Log.WARN, logs.get(0).type);
        assertEquals(Log.ERROR, logs.get(1).type);
    }

    @Test
    public void debugModeWritesEveryLevel() {
        ShadowLog.clear();
        // Debug mode must override the ERROR level, so even a verbose line is written.
        DebugSettings.debugMode = true;
        ApptimizeLogger.setLevel(ApptimizeOptions.LogLevel.ERROR);
        ApptimizeLogger.logVerbose("t", "v");
        assertEquals(1, ShadowLog.getLogs().size());
    }
}
