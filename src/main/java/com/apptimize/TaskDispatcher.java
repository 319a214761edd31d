/*
 * Serializes NamedRunnable work across threads through one lazily created instance. runSync runs a
 * task on the caller only after claiming ownership, an owner id plus a re-entry depth kept under
 * the static lock. Queued requests are run by a drain loop that owns under activeId, and work
 * handed to the looper thread becomes blocking tasks whose senders wait for them. Async tasks wait
 * until ownership is fully released, and the looper thread keeps draining blocking tasks while it
 * waits.
 */
package com.apptimize;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

public class TaskDispatcher {
    private final static String tag;
    private final static String[] strings;
    /**
     * Among the methods here only dispatch reads this, and there ASYNC and SYNC take the same
     * path.
     */
    public static Mode mode = Mode.ASYNC;

    public enum Mode {
        ASYNC, SYNC, DISABLED
    }

    public static void setMode(boolean async) {
        if (async) {
            mode = Mode.ASYNC;
        } else {
            mode = Mode.SYNC;
        }
    }

    public static void dispatch(NamedRunnable task) {
        // Unless disabled, the task runs on the caller under ownership; with a nonzero
        // FlowFlags.flowFlag it is then also handed to the handler path, which DISABLED uses
        // alone.
        if (mode != Mode.DISABLED) {
            runSync(task);
            if (FlowFlags.flowFlag == 0) {
                return;
            }
        }
        postToHandler(task);
    }

    public static long getActiveId() {
        return getInstance().readActiveId();
    }

    public static void post(NamedRunnable task) {
        getInstance().enqueueAndWait(task, 0);
    }

    /**
     * The timeout counts blocking tasks drained on the looper thread, not time; other threads
     * return at once.
     */
    public static void postWithTimeout(NamedRunnable task, int timeout) {
        getInstance().enqueueAndWait(task, timeout);
    }

    public static void runSync(NamedRunnable task) {
        getInstance().runOwned(task);
    }

    public static void postToHandler(NamedRunnable task) {
        getInstance().runOnHandler(task);
    }

    /**
     * Only queued; it runs when the drain loop finishes a request or an owner's outermost runOwned
     * call releases.
     */
    public static void enqueue(NamedRunnable task) {
        getInstance().addAsync(task);
    }

    /**
     * Static monitor guarding owner, depth and queue changes; threads waiting for ownership or for
     * work wait on it.
     */
    private static final Object lock = new Object();
    /**
     * The main looper when there is one, otherwise that of a HandlerThread created here;
     * looperThreadId names its thread.
     */
    private Looper looper;
    private HandlerThread handlerThread;
    private long looperThreadId;
    // Thread currently owning the dispatcher and how often it re-entered
    private Long owner;
    private int depth;
    /**
     * Id under which the drain loop claims ownership; runOwned lets the thread with this id claim
     * even while another thread owns.
     */
    Long activeId;
    boolean running;

    /**
     * blockingTasks run on the looper thread, asyncTasks wait for ownership release and
     * pendingTasks are run by the drain loop; all are changed under lock so waits see the change.
     */
    private final Queue<BlockingTask> blockingTasks = new ConcurrentLinkedQueue<BlockingTask>();
    private final Queue<NamedRunnable> asyncTasks = new ConcurrentLinkedQueue<NamedRunnable>();
    private final Queue<PendingRequest> pendingTasks = new ConcurrentLinkedQueue<PendingRequest>();

    private static TaskDispatcher instance = null;
    private NamedRunnable drainTask;

    private static TaskDispatcher getInstance() {
        // Creation and startThread both happen under lock, so one instance is made and concurrent
        // first callers wait until its latch opens.
        synchronized (lock) {
            if (instance == null) {
                instance = new TaskDispatcher();
                instance.startThread();
            }
        }
        return instance;
    }

    private TaskDispatcher() {
        drainTask = new BlockingTasksDrain(this);
        owner = null;
        depth = 0;
        activeId = null;
        running = false;

        looper = Looper.getMainLooper();
        if (looper == null) {
            handlerThread = new HandlerThread(strings[2]);
            handlerThread.start();
            looper = handlerThread.getLooper();
        }
        looperThreadId = looper.getThread().getId();
    }

    private long readActiveId() {
        return activeId;
    }

    private void startThread() {
        // Blocks until ThreadInitTask counts the latch down; an interrupt is logged with
        // strings[0] and the method returns anyway.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        Thread thread = new Thread(new ThreadInitTask(this, countDownLatch));
        thread.setName(tag);
        thread.setPriority(9);
        thread.start();
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            ApptimizeLogger.logForcedError(tag, strings[0] + e);
        }
    }

    final void drainLoop() {
        int flag = FlowFlags.flowFlag;
        while (this.running) {
            try {
                PendingRequest pendingRequest = null;
                synchronized (lock) {
                    // Owner equal to activeId lets the loop keep ownership across consecutive
                    // requests, so queued requests run back to back before any other thread
                    // claims.
                    if (!pendingTasks.isEmpty() && (owner == null || owner.longValue() == activeId.longValue())) {
                        owner = activeId;
                        depth = 1;
                        pendingRequest = pendingTasks.poll();
                    } else if (pendingTasks.isEmpty() && owner != null && owner.longValue() == activeId.longValue()) {
                        owner = null;
                        depth = 0;
                        lock.notifyAll();
                        // With flowFlag 0 the loop does not wait here; the next pass finds no
                        // owner and no requests and waits in the last branch.
                        if (flag != 0) {
                            lock.wait();
                        }
                    } else {
                        lock.wait();
                    }
                }
                // The request runs outside lock so other threads can queue meanwhile; queued async
                // tasks follow it.
                if (pendingRequest != null) {
                    Invoker.invoke(tag, pendingRequest.request);
                    pendingRequest.done = true;
                    drainAsyncTasks();
                }
            } catch (Exception e2) {
                ApptimizeLogger.logForcedErrorWithThrowable(tag, strings[1], e2);
                if (flag != 0) {
                    break;
                }
            }
        }
    }

    private void enqueueAndWait(NamedRunnable task, int timeout) {
        int flag = FlowFlags.flowFlag;
        PendingRequest pendingRequest = new PendingRequest(this, task);
        synchronized (lock) {
            pendingTasks.add(pendingRequest);
            lock.notifyAll();
        }
        // Only a positive timeout on the looper thread waits; every other caller returns right
        // after queuing.
        if (timeout > 0) {
            if (!(looperThreadId == Thread.currentThread().getId())) {
                return;
            }
            // On the looper thread, keep running handler work until the request is done
            do {
                if (timeout <= 0 || pendingRequest.done) {
                    return;
                }
                synchronized (lock) {
                    if (!pendingRequest.done && blockingTasks.isEmpty()) {
                        try {
                            lock.wait();
                        } catch (InterruptedException unused) {
                        }
                    }
                }
                // timeout drops by the number of blocking tasks run, not by time: from 3, a wake
                // that drains 2 leaves 1, and the next wake that drains one or more ends the wait.
                // Draining here lets a request that hands work to the looper finish.
                timeout -= drainBlockingTasks();
            } while (flag == 0);
        }
    }

    private void runOwned(NamedRunnable task) {
        int flag = FlowFlags.flowFlag;
        long currentThread = Thread.currentThread().getId();
        boolean claimed;
        while (task != null) {
            claimed = false;
            try {
                synchronized (lock) {
                    // A caller may claim if it is the activeId thread, if nobody owns and no
                    // requests are queued, or if it already owns (re-entry); otherwise queued
                    // requests and the current owner go first.
                    if ((currentThread != activeId.longValue() && (owner != null || !pendingTasks.isEmpty())) && (owner == null || owner.longValue() != currentThread)) {
                    } else {
                        owner = currentThread;
                        depth++;
                        claimed = true;
                    }
                }
                // The looper thread serves queued hand-offs on every pass, claimed or not, so an
                // owner waiting in runOnHandler can finish and release.
                if (looperThreadId == currentThread) {
                    drainBlockingTasks();
                }
                if (claimed) {
                    try {
                        if (DebugLogger.listener != null) {
                            DebugLogger.listener.traceStart(task);
                        }
                        task.run();
                        task = null;
                    } finally {
                        if (DebugLogger.listener != null) {
                            DebugLogger.listener.traceEnd();
                        }
                    }
                } else {
                    synchronized (lock) {
                        // Waits only while another thread owns; the looper thread skips the wait
                        // when hand-offs are queued so the next pass drains them.
                        if (owner != null && owner.longValue() != currentThread && (looperThreadId != currentThread || blockingTasks.isEmpty())) {
                            try {
                                lock.wait();
                            } catch (InterruptedException unused) {
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                // A failing task releases its claim the same way as a finished one before the
                // throwable is rethrown.
                if (claimed) {
                    boolean released = false;
                    try {
                        synchronized (lock) {
                            depth--;
                            if (depth == 0) {
                                released = true;
                            }
                        }
                        if (released) {
                            drainAsyncTasks();
                        }
                    } finally {
                        if (released) {
                            synchronized (lock) {
                                owner = null;
                                lock.notifyAll();
                            }
                        }
                    }
                }
                throw e;
            }
            if (claimed) {
                // Release example: an outer call at depth 1 and a nested one at 2; the nested
                // return leaves 1 and keeps ownership, the outer return reaches 0, runs queued
                // async tasks while still owner, then clears owner and wakes waiters.
                boolean released = false;
                try {
                    synchronized (lock) {
                        depth--;
                        if (depth == 0) {
                            released = true;
                        }
                    }
                    if (released) {
                        drainAsyncTasks();
                    }
                } finally {
                    if (released) {
                        synchronized (lock) {
                            owner = null;
                            lock.notifyAll();
                        }
                    }
                }
            }
            // With a nonzero flowFlag a single pass is made, so an unclaimed task returns without
            // having run.
            if (flag != 0) {
                return;
            }
        }
    }

    final int drainBlockingTasks() {
        int i = 0;
        while (true) {
            BlockingTask blockingTask = null;
            synchronized (lock) {
                if (!blockingTasks.isEmpty()) {
                    blockingTask = blockingTasks.poll();
                }
            }
            if (blockingTask != null) {
                i++;
                try {
                    Invoker.invoke(tag, blockingTask.task);
                } finally {
                    synchronized (blockingTask) {
                        blockingTask.done = true;
                        blockingTask.notify();
                    }
                }
            }
            if (blockingTask == null) {
                return i;
            }
        }
    }

    /**
     * Each task goes through runOnHandler, so off the main thread the next is taken only after the
     * looper has run the previous one.
     */
    private void drainAsyncTasks() {
        while (true) {
            NamedRunnable poll;
            synchronized (lock) {
                poll = asyncTasks.poll();
            }
            if (poll != null) {
                runOnHandler(poll);
            }
            if (poll == null) {
                return;
            }
        }
    }

    private void runOnHandler(NamedRunnable task) {
        BlockingTask blockingTask;
        if (AppEnvironment.isMainThread()) {
            try {
                if (DebugLogger.listener != null) {
                    DebugLogger.listener.traceRunStart(task);
                }
                task.run();
            } finally {
                if (DebugLogger.listener != null) {
                    DebugLogger.listener.traceEnd();
                }
            }
            return;
        }
        blockingTask = new BlockingTask(task);
        synchronized (lock) {
            blockingTasks.add(blockingTask);
            // notifyAll wakes looper-thread waiters in enqueueAndWait or runOwned so they drain
            // the task, and drainTask is also posted to the looper.
            lock.notifyAll();
        }
        new Handler(looper).post(drainTask);
        synchronized (blockingTask) {
            try {
                // done is checked under the monitor drainBlockingTasks sets it under, so a
                // finished task is not waited for; an interrupted wait is only logged.
                if (!blockingTask.done) {
                    blockingTask.wait();
                }
            } catch (InterruptedException e) {
                ApptimizeLogger.logLocalErrorWithThrowable(tag, strings[3], e);
            }
        }
    }


    private void addAsync(NamedRunnable task) {
        synchronized (lock) {
            asyncTasks.add(task);
            lock.notifyAll();
        }
    }

    static {
        // Fills slots 0 to 3 in order: state -1 writes slot 0, then states 0, 1 and 2 write slots
        // 1, 2 and 3, the last ending the loop.
        String[] arr = new String[4];
        String ourString = "";
        int currentLineIndex = 0;
        int nextState = -1;
        decoding:
        while (true) {
            int state = nextState;
            char[] obj = ourString.toCharArray();
            int length = obj.length;
            int j = 0;
            // Each character is XOR-ed with a rolling five-value key
            if (length != 0) do {
                int key;
                switch (j % 5) {
                    case 0:
                        key = 122;
                        break;
                    case 1:
                        key = 108;
                        break;
                    case 2:
                        key = 98;
                        break;
                    case 3:
                        key = 83;
                        break;
                    default:
                        key = 126;
                        break;
                }
                obj[j] = (char) (obj[j] ^ key);
                j++;
            } while (j < length);
            String yourString = new String(obj).intern();
            switch (state) {
                case 0:
                    arr[currentLineIndex] = yourString;
                    currentLineIndex = 2;
                    ourString = "";
                    nextState = 1;
                    break;
                case 1:
                    arr[currentLineIndex] = yourString;
                    currentLineIndex = 3;
                    ourString = "";
                    nextState = 2;
                    break;
                case 2:
                    arr[currentLineIndex] = yourString;
                    break decoding;
                default:
                    arr[currentLineIndex] = yourString;
                    currentLineIndex = 1;
                    ourString = "";
                    nextState = 0;
                    break;
            }
        }
        strings = arr;

        tag = TaskDispatcher.class.getSimpleName();
        instance = null;
    }
}
