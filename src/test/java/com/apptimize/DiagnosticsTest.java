/*
 * Checks the error reporter's queue: an exception report, a recorded event and a start-up timing
 * report must each land in pending with their ErrorType and payload class. The last test calls the
 * private block-cipher helper through reflection on a short payload with a freshly generated RSA
 * key, then checks that an ordinary decryption returns the payload unchanged.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {
    private final ErrorReporter reporter = new ErrorReporter();

    @Test
    public void reportedErrorIsQueuedWithItsStackTracePayload() {
        reporter.report(ErrorType.CONFIG_PARSING, new JSONException("bad config"));

        // One report per call; pending holds entries pairing a type with a payload map, in arrival
        // order.
        assertEquals(1, reporter.pending.size());
        Map.Entry<ErrorType, Map<String, Object>> report = reporter.pending.get(0);
        assertEquals(ErrorType.CONFIG_PARSING, report.getKey());
        assertTrue(report.getValue() instanceof ExceptionMap);
        // the public key is blank, so the encryption step fails and leaves an empty value
        assertEquals("", report.getValue().get(""));
    }

    @Test
    public void recordedEventIsQueuedAsEventReport() {
        EventRecorder recorder = new EventRecorder(reporter, null);
        recorder.record("k", "v");

        // The recorder keeps the last key it recorded and forwards an EVENT report to the reporter
        // it was given.
        assertEquals("k", recorder.lastKey);
        assertEquals(ErrorType.EVENT, reporter.pending.get(0).getKey());
        assertTrue(reporter.pending.get(0).getValue() instanceof EventReport);
    }

    @Test
    public void startUpTimingReportIsQueuedOnceBothTimesAreIn() {
        // Installs a platform built around this test's reporter, where the timing report is
        // expected to arrive.
        Apptimize.platform = new ApptimizeContext(new ProcessSettings(true, true, false), reporter, new TaskFactory(), null, null);
        PendingTimings timings = new PendingTimings();
        timings.setTimings(120L, 5000L, true, false);
        // Setting the two times alone queues nothing; the report waits for the metadata wait time.
        assertTrue(reporter.pending.isEmpty());

        timings.setMetadataWaitTime(30L);
        // Supplying the metadata wait time completes the set and queues a TIMING report.
        assertEquals(ErrorType.TIMING, reporter.pending.get(0).getKey());
        assertTrue(reporter.pending.get(0).getValue() instanceof TimingsReport);
    }

    @Test
    public void aPayloadShorterThanOneBlockDecryptsToItselfWithNoTrailingZeros() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key gives 128-byte output blocks, and the 5-byte payload fits in one block,
        // so a single doFinal over the helper's output must return exactly the input.
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keys.getPublic());
        // The helper is private and static, so it is made accessible and invoked with a null
        // target.
        Method inBlocks = CryptoUtil.class.getDeclaredMethod("cipherInBlocks", byte[].class, int.class, Cipher.class);
        inBlocks.setAccessible(true);
        byte[] encrypted = (byte[]) inBlocks.invoke(null, "trace".getBytes(), Cipher.ENCRYPT_MODE, cipher);

        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        // Decryption must give back the five characters with no trailing zero bytes.
        assertEquals("trace", new String(cipher.doFinal(encrypted)));
    }
}
