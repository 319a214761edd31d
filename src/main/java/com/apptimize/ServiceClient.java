/*
 * Client end of a Messenger link to a bound service. It binds on demand, registers its pid and
 * reply Messenger, and sends calls, broadcasts, ownership requests and a disable notice as
 * messages coded 1 to 6. The main process handles forwarded and broadcast calls in place. Other
 * sends are queued on a one-thread executor, and sendMessage binds and waits on connectedLatch
 * until registration. Received messages are checked against local checksums.
 */
package com.apptimize;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

class ServiceClient extends Connector implements StateCheck {

	static final String tag = ServiceClient.class.getSimpleName();

	final ErrorReporter errorReporter;
	final Context context;
	private final ProcessSettings settings;
	private final int pid;
	OwnershipCallback callback = null;
	Messenger service = null;
	private Messenger replyMessenger;
	/**
	 * Guarded by this object's monitor; lets only the first bind after construction or reset call
	 * bindService.
	 */
	private boolean bound = false;

	boolean disabled = false;

	/**
	 * bindAndAwait blocks until sendRegistration counts this down; reset swaps in a fresh latch so
	 * later sends wait for re-registration.
	 */
	private CountDownLatch connectedLatch = new CountDownLatch(1);

	/**
	 * At most one delayed checksum check per task name, replaced or cancelled by scheduleCheck.
	 */
	Map<String, Future> pendingTasks = new HashMap<String, Future>();
	private SerialExecutor executor = new SerialExecutor(Executors.newSingleThreadExecutor());

	private MessagingThread messagingThread;

	public void reset() {
		service = null;
		// A new latch is needed because a counted-down latch cannot be reset.
		connectedLatch = new CountDownLatch(1);
		synchronized (this) {
			bound = false;
		}
	}

	public ServiceClient(ProcessSettings settings, Context context, ErrorReporter errorReporter) {
		this.settings = settings;
		this.context = context;

		this.errorReporter = errorReporter;
		this.pid = android.os.Process.myPid();

		messagingThread = MessagingThread.getInstance();

		// Replies are handled on the shared messaging thread's looper, not the caller's thread.
		replyMessenger = new Messenger(new IncomingHandler(this, messagingThread.getLooper()));
	}

	@Override
	public int getPid() {
		return pid;
	}

	@Override
	public void bind() {
		// Concurrent binds issue only one bindService; the call itself runs outside the lock.
		synchronized (this) {
			if (bound) {
				return;
			} else {
				bound = true;
			}
		}

		context.bindService(new Intent(context, ApptimizeService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	private void bindAndAwait() throws InterruptedException {
		bind();
		// Waits with no timeout until registration releases the latch; returns at once if it is
		// already released.
		connectedLatch.await();
	}

	/**
	 * A field initializer, so it is set before the constructor body runs and before any bind.
	 */
	private ServiceConnection serviceConnection = new ServiceConnectionImpl(this);

	final void sendRegistration() {
		Bundle data = new Bundle();
		data.putInt(STRINGS[8], pid);

		Message msg = Message.obtain();
		msg.what = 2;
		msg.replyTo = replyMessenger;
		msg.setData(data);

		boolean wasTooLarge = true; // first enter the loop
		final int maxTries = 3;
		// Retries only on TransactionTooLargeException, up to three sends 30 ms apart. For
		// example, too large, too large, then sent uses all three tries, and a third failure ends
		// the loop silently. Other remote errors are logged and stop it.
		for (int i = 0; wasTooLarge && i < maxTries; i++) {
			wasTooLarge = false;

			try {
				// Uses service directly with no bind or wait, so it must already be set.
				service.send(msg);
			} catch (RemoteException e) {
				if (TransactionTooLargeException.class.isAssignableFrom(e.getClass())) {
					wasTooLarge = true;
					try {
						Thread.sleep(30);
					} catch (InterruptedException ignored) {
					}
				} else {
					ApptimizeLogger.logForcedErrorWithThrowable(tag, STRINGS[7], e);
				}
			}
		}
		// release the senders even when the registration did not go through
		connectedLatch.countDown();
	}

	final StateCheck getState() {
		return this;
	}

	@Override
	public boolean isReady() {
		return service != null;
	}

	@Override
	public boolean isDone() {
		return disabled;
	}

	final void onConnected() {
		// no-op
	}

	// Retry sending message when TransactionTooLargeException occurs or the service has died
	private void sendMessage(Message msg) {
		// A dead service and a too-large error share one three-try cap; for example, dead, then
		// too large, then sent uses all three. An interrupted wait or another remote error is
		// logged and ends the loop without resending.
		boolean wasTooLarge = true; // first enter the loop
		final int maxTries = 3;
		for (int i = 0; wasTooLarge && i < maxTries; i++) {
			wasTooLarge = false;
			try {
				bindAndAwait();
				service.send(msg);
			} catch (DeadObjectException e) {
				// Reset the connection and send again once it is bound anew
				reset();
				wasTooLarge = true;
			} catch (RemoteException e) {
				if (TransactionTooLargeException.class.isAssignableFrom(e.getClass())) {
					wasTooLarge = true;
					try {
						Thread.sleep(30);
					} catch (InterruptedException ignored) {
					}
				} else {
					ApptimizeLogger.logForcedErrorWithThrowable(tag, ServiceClient.STRINGS[0], e);
				}
			} catch (InterruptedException e) {
				ApptimizeLogger.logForcedErrorWithThrowable(tag, ServiceClient.STRINGS[1], e);
			}
		}
	}

	@Override
	public void forwardCall(String taskName, String event, long checksum, Object[] inputs) {
		// Inputs are checked before going into the bundle as one Serializable array.
		CryptoUtil.checkSerializable(inputs);

		Bundle data = new Bundle();
		data.putString(STRINGS[2], taskName);
		data.putString(STRINGS[4], event);
		data.putLong(STRINGS[3], checksum);
		data.putInt(STRINGS[6], pid);
		data.putSerializable(STRINGS[5], inputs);

		Message msg = Message.obtain();
		msg.what = 1;
		msg.setData(data);

		// The main process handles the call in place without IPC; other processes queue it for
		// sending.
		if (settings.isMainProcess()) {
			settings.handleForwardedCall(msg);
		} else {
			executor.execute(new ForwardCallTask(this, msg));
		}
	}

	@Override
	public void broadcastCall(String taskName, String event, long checksum, Object[] inputs) {
		CryptoUtil.checkSerializable(inputs);

		Bundle data = new Bundle();
		data.putString(STRINGS[11], taskName);
		data.putString(STRINGS[12], event);
		data.putLong(STRINGS[10], checksum);
		data.putInt(STRINGS[9], pid);
		data.putSerializable(STRINGS[13], inputs);

		Message msg = Message.obtain();
		msg.what = 3;
		msg.setData(data);

		if (settings.isMainProcess()) {
			settings.broadcastCall(msg);
		} else {
			executor.execute(new BroadcastCallTask(this, msg));
		}
	}

	@Override
	public void setCallback(OwnershipCallback callback) {
		this.callback = callback;
	}

	@Override
	public void requestOwnership() {
		Message msg = Message.obtain();
		msg.what = 4;
		msg.arg1 = android.os.Process.myPid();
		msg.replyTo = replyMessenger;
		executor.execute(new OwnershipRequestTask(this, msg));
	}

	@Override
	public void releaseOwnership() {
		Message msg = Message.obtain();
		msg.what = 5;
		msg.arg1 = android.os.Process.myPid();
		executor.execute(new OwnershipReleaseTask(this, msg));
	}

	@Override
	public void notifyDisabled() {
		// Only the first call sets the flag and queues code 6; later calls send nothing.
		if (!disabled) {
			disabled = true;

			Message msg = Message.obtain();
			msg.what = 6;
			executor.execute(new DisableMessageTask(this, msg));
		}
	}

	final void scheduleCheck(Message msg) {
		Bundle data = msg.getData();
		String taskName = data.getString(STRINGS[21]);
		long msgChecksum = data.getLong(STRINGS[20]);

		RequestSender taskEntry = settings.getTaskEntry(taskName);
		EventChannel channel = taskEntry.getChannel();
		// Publishing and reading the checksum happen under the channel lock, so both reflect one
		// channel state.
		synchronized (channel) {
			channel.publish();
			long myChecksum = channel.getChecksum();

			// Check checksum agreement asynchronously after a delay
			if (msgChecksum != myChecksum) {
				// Cancel a check scheduled earlier for this task
				Future priorTask = pendingTasks.get(taskName);
				if (priorTask != null) {
					priorTask.cancel(false);
				}

				// Debounces mismatches: each new one cancels the earlier check without
				// interrupting it and schedules another 2000 ms out. For example, mismatches at 0
				// and 500 ms leave one check at 2500 ms.
				pendingTasks.put(taskName, BackgroundExecutors.scheduler.schedule(new ChecksumCheckTask(this, taskName, msgChecksum, myChecksum), 2000, TimeUnit.MILLISECONDS));
			} else {
				// Agreement cancels and forgets any pending check, so a mismatch at 0 ms followed
				// by a match at 500 ms reports nothing.
				Future priorTask = pendingTasks.get(taskName);
				if (priorTask != null) {
					priorTask.cancel(false);
					pendingTasks.remove(taskName);
				}
			}
		}
	}

	final void applyBroadcastCall(Message msg) {
		Bundle data = msg.getData();
		String taskName = data.getString(STRINGS[18]);
		String event = data.getString(STRINGS[17]);
		long msgChecksum = data.getLong(STRINGS[14]);
		Object[] inputs = (Object[]) data.getSerializable(STRINGS[15]);

		RequestSender taskEntry = settings.getTaskEntry(taskName);
		long myChecksum = taskEntry.applyCall(event, inputs);

		if (msgChecksum != myChecksum) {
			// Mismatches on the event named by STRINGS[19] are neither logged nor reported.
			if (!event.equals(STRINGS[19])) {
				ApptimizeLogger.logWarning(tag, String.format(STRINGS[16], event, taskName, Arrays.toString(inputs), msgChecksum, myChecksum));
				errorReporter.report(ErrorType.CHECKSUM_MISMATCH, new CallMismatchReport(this, taskName, event, inputs, msgChecksum, myChecksum));
			}
		}

	}

	static void forwardMessage(ServiceClient client, Message msg) {
		client.sendMessage(msg);
	}

	private static final String[] STRINGS;

	static {
		String[] encoded = {
				"", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", ""
		};
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			decoded[index] = decode(encoded[index]);
		}
		STRINGS = decoded;
	}

	// Each character is XOR-ed with a key that repeats every five characters
	private static String decode(String value) {
		char[] chars = value.toCharArray();
		// Needed because the do-while body runs before its test and would otherwise index
		// chars[0].
		if (chars.length == 0) return "";
		int index = 0;
		do {
			int key;
			// The key is chosen by position mod 5; for example, position 7 gives 7 % 5 = 2 and key
			// 20.
			switch (index % 5) {
				case 0:
					key = 14;
					break;
				case 1:
					key = 5;
					break;
				case 2:
					key = 20;
					break;
				case 3:
					key = 17;
					break;
				default:
					key = 33;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

}
