/*
 * Writes debug records as pretty-printed JSON to an append-mode file in the app's files directory.
 * Nothing is written unless DebugSettings.trackerEnabled is on and enable() has been called. init
 * must supply the SDK context and Android Context first. The log methods build a JSONObject, most
 * adding the current thread's stack, and pass it to writeEntry. writeEntry opens the file on first
 * use, stamps it with the SDK state's sequence, and prefixes every line with the session id, that
 * sequence and a running counter. disable() logs a final message and closes the writer, so a later
 * write reopens the file. All state is static and shared.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tracker
{

    private static final String tag = Tracker.class.getSimpleName();

    // encoded message strings, decoded when the class is loaded
    private static final String[] messages = decode(new String[] {
            "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", ""
    });
    /**
     * Set together with context in init, so a non-null context means sdk is set too, which
     * writeEntry relies on to read the sequence.
     */
    private static ApptimizeContext sdk = null;
    private static Context context = null;
    /**
     * Toggled by enable and disable; both this and DebugSettings.trackerEnabled must be true for
     * anything to be written.
     */
    private static boolean enabled = false;
    /**
     * Null until the first write opens the file, and set back to null by disable so the next write
     * reopens it.
     */
    private static OutputStreamWriter writer = null;
    /**
     * Only ever incremented, so line numbering continues across files and after a disable and
     * re-enable.
     */
    private static int lineCount = 0;
    private static int fileSeq = 0;

    /**
     * Runs once when the class loads: each character is XORed with one of five masks picked by its
     * index modulo 5, and the result is interned.
     */
    private static String[] decode(String[] encoded)
    {
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++)
        {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                int mask;
                switch (i % 5)
                {
                    case 0:
                        mask = 52;
                        break;
                    case 1:
                        mask = 79;
                        break;
                    case 2:
                        mask = 20;
                        break;
                    case 3:
                        mask = 48;
                        break;
                    default:
                        mask = 40;
                        break;
                }
                chars[i] = (char) (chars[i] ^ mask);
            }
            decoded[n] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * Does nothing unless trackerEnabled is set; it only stores references, opens no file and does
     * not turn tracking on, which needs enable().
     */
    public static void init(ApptimizeContext sdk, Context context)
    {
        if (com.apptimize.DebugSettings.trackerEnabled)
        {
            Tracker.sdk = sdk;
            Tracker.context = context;

            // the log writer is opened on the first write
        }
    }

    /**
     * Enable tracker, log messages are written until Tracker#disable is called
     */
    public static void enable()
    {
        Tracker.enabled = true;
    }

    /**
     * Disable tracker, will pause writing log messages until Tracker#enable is called
     */
    public static void disable()
    {
        // Logged before enabled is cleared, because logMessage writes nothing once the flag is
        // false.
        logMessage(messages[13]);

        Tracker.enabled = false;

        if (writer != null)
        {
            try
            {
                writer.close();
            }
            catch (final IOException e)
            {

                // we tried
            }
            finally
            {
                // Cleared even when close throws, so a failed close never leaves the old writer in
                // place.
                writer = null;

            }
        }
    }

    public static void logValue(String key, Object value)
    {
        if (com.apptimize.DebugSettings.trackerEnabled)
        {
            if (enabled)
            {
                String valueString;
                if (null == value)
                {
                    valueString = messages[15];
                }
                else
                {
                    valueString = value.toString();
                }

                if (valueString.contains(messages[16]) || valueString.contains(messages[14]))
                {
                    // values containing excluded markers are not written
                    return;
                }

                try
                {
                    writeEntry("", new JSONObject().put(key, valueString));
                }
                catch (final JSONException e)
                {
                    // If put throws, an empty object is written instead, so the call still leaves
                    // a record.
                    writeEntry("", new JSONObject());
                }
            }
        }
    }

    public static void logValueWithStack(String key, Object value)
    {
        if (com.apptimize.DebugSettings.trackerEnabled)
        {
            if (enabled)
            {
                String valueString;
                if (null == value)
                {
                    valueString = messages[22];
                }
                else
                {
                    valueString = value.toString();
                }

                if (valueString.contains(messages[21]))
                {
                    // values containing the excluded marker are not written
                    return;
                }

                try
                {
                    // Arrays.toString turns the calling thread's stack into one string, which
                    // includes the frames of this method and getStackTrace itself.
                    writeEntry("", new JSONObject().put(key, valueString).put(messages[20], Arrays.toString(Thread.currentThread().getStackTrace())));
                }
                catch (final JSONException e)
                {
                    writeEntry("", new JSONObject());
                }
            }
        }
    }

    public static void logMessage(String message)
    {
        if (com.apptimize.DebugSettings.trackerEnabled)
        {
            if (enabled)
            {
                try
                {
                    writeEntry("", new JSONObject().put(messages[1], message).put(messages[0], Arrays.toString(Thread.currentThread().getStackTrace())));
                }
                catch (final JSONException e)
                {
                    writeEntry("", new JSONObject());
                }
            }
        }
    }

    public static void logVariants(String applicationKey, List<ActiveEnrollment> variantList)
    {
        final int loopGuard = FlowFlags.loopGuard;
        if (com.apptimize.DebugSettings.trackerEnabled)
        {
            if (enabled)
            {
                try
                {
                    final JSONArray jsonArray = new JSONArray();
                    // A null variantList throws NullPointerException out of this method, since
                    // only JSONException is caught.
                    for (final ActiveEnrollment enrollment : variantList)
                    {
                        jsonArray.put(enrollment.toJson());
                        if (loopGuard != 0)
                        {
                            break;
                        }
                    }

                    writeEntry("", new JSONObject().put(messages[17], applicationKey).put(messages[18], Arrays.toString(Thread.currentThread().getStackTrace())).put(messages[19], jsonArray));
                }
                catch (final JSONException e)
                {
                    writeEntry("", new JSONObject());
                }
            }
        }
    }

    /**
     * Synchronized on the class, so callers going through writeEntry open the file and write their
     * lines one at a time.
     */
    public static synchronized void writeEntry(String sessionId,
                                               JSONObject object)
    {
        if (com.apptimize.DebugSettings.trackerEnabled)
        {
            if (enabled)
            {
                // Without a context from init, entries are dropped silently.
                if (context != null)
                {
                    // open the log file on first use
                    if (writer == null)
                    {
                        try
                        {
                            ApptimizeLogger.logLocalInfo(tag, messages[3] + context.getFilesDir().getAbsolutePath());

                            final File logFile = new File(context.getFilesDir().getAbsolutePath(),
                                    messages[9]);

                            writer = new OutputStreamWriter(new FileOutputStream(logFile,
                                    true),
                                    messages[2]);

                            System.out.println(messages[8] + writer + messages[11] + logFile);

                            fileSeq = sdk.getState().getSequence();

                            // This nested logMessage re-enters writeEntry, which the reentrant
                            // class lock allows, and finds the writer already set, so it writes
                            // instead of opening a second file.
                            logMessage(messages[4] + fileSeq);
                        }
                        catch (final Exception e)
                        {
                            // If the failure comes after the writer was opened, the writer stays
                            // open, and the entry is still written below with the previous
                            // fileSeq.
                            ApptimizeLogger.logLocalInfoWithThrowable(tag, messages[5], e);
                        }
                    }

                    if (writer != null)
                    {
                        try
                        {
                            // Rendered with an indent of 4, then split by a table string; each
                            // piece is written as its own prefixed line.
                            for (final String line : object.toString(4).split(messages[7]))
                            {
                                // lineCount is post-incremented, so the first line ever written
                                // carries 0, and the counter advances even when the write below
                                // fails.
                                final String fullLine = "" + sessionId + fileSeq + "" + lineCount++ + messages[6] + line;

                                try
                                {
                                    if (writer != null)
                                    {
                                        writer.write(fullLine + "\n");
                                    }
                                }
                                catch (final Exception e)
                                {
                                    // we tried
                                }
                            }

                            try
                            {
                                // Flushed once per entry, after all its lines; flush errors are
                                // ignored like write errors.
                                writer.flush();
                            }
                            catch (final Exception e)
                            {
                                // we tried
                            }

                        }
                        catch (final JSONException e)
                        {
                            // Only a failure to render the object ends up here; the entry then
                            // goes to ApptimizeLogger instead of the file.
                            ApptimizeLogger.logLocalInfoWithThrowable(tag, messages[12] + sessionId + messages[10] + object, e);
                        }
                    }
                }
            }
        }
    }
}
