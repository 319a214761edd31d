/*
 * Runs a reconnecting streaming session on a daemon thread and passes each JSON message it
 * receives to the session callback. start moves IDLE to CONNECTING and launches a reader tagged
 * with a new generation number. The reader opens a channel, becomes ACTIVE, and reads until the
 * stream ends. It then drops back to CONNECTING and retries after a pause. flush returns to IDLE,
 * closes the channel and wakes the waiting reader, which then sees it is stale and exits. State,
 * channel and generation are accessed under the object's monitor.
 */
package com.apptimize;

import android.util.Pair;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class StateMachine {
    static final String TAG = StateMachine.class.getSimpleName();
    /**
     * Pause between one session ending, or failing to open, and the next attempt; flush's
     * notifyAll ends it early.
     */
    static final long RETRY_DELAY_MS = 1000L;

    final String defaultUrl;
    final HttpRequester requester;
    final SessionCallback listener;

    State state = State.IDLE;
    private DataChannel channel;
    /**
     * Raised by each start, so a reader from an earlier start can tell that it has been
     * superseded.
     */
    private int generation;
    private String detail = "";

    StateMachine(String defaultUrl, HttpRequester requester, SessionCallback listener, ApptimizeContext config) {
        this.defaultUrl = defaultUrl;
        this.requester = requester;
        this.listener = listener;
    }

    synchronized void start() {
        // Only an idle machine starts, so repeated calls while connecting or active do nothing.
        if (state != State.IDLE) {
            return;
        }
        state = State.CONNECTING;
        generation++;
        Thread thread = new Thread(new SessionReadTask(this, generation));
        thread.setName(TAG);
        thread.setDaemon(true);
        thread.start();
    }

    void stop() {
        TaskDispatcher.dispatch(new StateResetTask(this));
    }

    synchronized void reset() {
        if (channel != null) {
            channel.close();
        }
    }

    void flush() {
        boolean wasActive;
        synchronized (this) {
            // Captured before the reset so onStop fires only if a session was live; the callback
            // runs after the lock is released.
            wasActive = state == State.ACTIVE;
            state = State.IDLE;
            if (channel != null) {
                channel.close();
                channel = null;
            }
            // Wakes a reader sleeping in the retry wait so it rechecks isCurrent and exits.
            notifyAll();
        }
        if (wasActive) {
            listener.onStop();
        }
    }

    synchronized boolean isRunning() {
        return state == State.ACTIVE;
    }

    synchronized String getDetail() {
        return detail;
    }

    synchronized void send(JSONObject message) {
        // Messages sent while not ACTIVE are dropped without notice.
        if (state != State.ACTIVE) {
            return;
        }
        channel.write(message.toString().getBytes(StandardCharsets.UTF_8));
        channel.flush();
    }

    void runSession(int session) {
        while (isCurrent(session)) {
            DataChannel opened = open();
            synchronized (this) {
                // open runs without the lock, so check again: after a flush or a newer start, the
                // fresh channel is closed instead of installed.
                if (!isCurrent(session)) {
                    if (opened != null) {
                        opened.close();
                    }
                    return;
                }
                // A failed open leaves the state CONNECTING and falls through to the retry wait.
                if (opened != null) {
                    channel = opened;
                    state = State.ACTIVE;
                }
            }
            if (opened != null) {
                read(opened);
                synchronized (this) {
                    // If flush has already cleared the channel, it has also handled onStop, so the
                    // reader just exits.
                    if (channel != opened) {
                        return;
                    }
                    opened.close();
                    channel = null;
                    state = State.CONNECTING;
                }
                listener.onStop();
            }
            synchronized (this) {
                try {
                    // The timed wait releases the monitor; an interrupt ends the reader.
                    wait(RETRY_DELAY_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private synchronized boolean isCurrent(int session) {
        // For example, a reader started with session 3 stops once a later start makes the
        // generation 4, or once flush sets IDLE.
        return session == generation && state == State.CONNECTING;
    }

    private DataChannel open() {
        try {
            // Uses default timings and no extra headers; a bad URI or runtime failure is recorded
            // and yields null, which leads to a retry.
            return requester.createRequest(new URI(defaultUrl), new TimingBuilder(new BuilderContext()).build(), new ArrayList<Pair<String, String>>());
        } catch (URISyntaxException | RuntimeException e) {
            fail(e);
            return null;
        }
    }

    private void read(DataChannel opened) {
        try {
            listener.onStart();
            DataStream stream = opened.getStream();
            byte[] message;
            while ((message = stream.read()) != null) {
                try {
                    listener.onEvent(new JSONObject(new String(message, StandardCharsets.UTF_8)));
                } catch (JSONException e) {
                    // A malformed message is logged and skipped without ending the session.
                    ApptimizeLogger.logLocalWarningWithThrowable(TAG, String.valueOf(e.getMessage()), e);
                }
            }
        } catch (IOException | RuntimeException e) {
            // An I/O or runtime failure ends the read; runSession then closes the channel and
            // retries.
            fail(e);
        }
    }

    private void fail(Exception e) {
        synchronized (this) {
            detail = String.valueOf(e.getMessage());
        }
        ApptimizeLogger.logLocalWarningWithThrowable(TAG, detail, e);
    }
}
