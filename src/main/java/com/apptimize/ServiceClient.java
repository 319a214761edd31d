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

	final ErrorReporter dispatcher;
	final Context context;
	private final BuildFlags2 flags;
	private final int pid;
	ServiceCallback callback = null;
	Messenger service = null;
	private Messenger replyMessenger;
	private boolean bound = false;

	boolean disabled = false;

	private CountDownLatch connectedLatch = new CountDownLatch(1);

	Map<String, Future> pendingTasks = new HashMap<String, Future>();
	private SerialExecutor executor = new SerialExecutor(Executors.newSingleThreadExecutor());

	private ProcessInfo processInfo;

	public void reset() {
		service = null;
		connectedLatch = new CountDownLatch(1);
		synchronized (this) {
			bound = false;
		}
	}

	public ServiceClient(BuildFlags2 flags, Context context, ErrorReporter dispatcher) {
		this.flags = flags;
		this.context = context;

		this.dispatcher = dispatcher;
		this.pid = android.os.Process.myPid();

		processInfo = ProcessInfo.getInstance();

		replyMessenger = new Messenger(new IncomingHandler(this, processInfo.getLooper()));
	}

	@Override
	public int getPid() {
		return pid;
	}

	@Override
	public void bind() {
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
		connectedLatch.await();
	}

	private ServiceConnection serviceConnection = new ServiceConnectionImpl(this);

	final void sendRegistration() {
		Bundle data = new Bundle();
		data.putInt(s[8], pid);

		Message msg = Message.obtain();
		msg.what = 2;
		msg.replyTo = replyMessenger;
		msg.setData(data);

		boolean wasTooLarge = true; // first enter the loop
		final int maxTries = 3;
		for (int i = 0; wasTooLarge && i < maxTries; i++) {
			wasTooLarge = false;

			try {
				service.send(msg);
			} catch (RemoteException e) {
				if (TransactionTooLargeException.class.isAssignableFrom(e.getClass())) {
					wasTooLarge = true;
					try {
						Thread.sleep(30);
					} catch (InterruptedException ignored) {
					}
				} else {
					ApptimizeLogger.logForcedErrorWithThrowable(tag, s[7], e);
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
					ApptimizeLogger.logForcedErrorWithThrowable(tag, ServiceClient.s[0], e);
				}
			} catch (InterruptedException e) {
				ApptimizeLogger.logForcedErrorWithThrowable(tag, ServiceClient.s[1], e);
			}
		}
	}

	@Override
	public void reportSuccess(String taskName, String event, long checksum, Object[] inputs) {
		CryptoUtil.checkSerializable(inputs);

		Bundle data = new Bundle();
		data.putString(s[2], taskName);
		data.putString(s[4], event);
		data.putLong(s[3], checksum);
		data.putInt(s[6], pid);
		data.putSerializable(s[5], inputs);

		Message msg = Message.obtain();
		msg.what = 1;
		msg.setData(data);

		if (flags.isMainProcess()) {
			flags.processSuccessReport(msg);
		} else {
			executor.execute(new QueueMessageTask(this, msg));
		}
	}

	@Override
	public void reportFailure(String taskName, String event, long checksum, Object[] inputs) {
		CryptoUtil.checkSerializable(inputs);

		Bundle data = new Bundle();
		data.putString(s[11], taskName);
		data.putString(s[12], event);
		data.putLong(s[10], checksum);
		data.putInt(s[9], pid);
		data.putSerializable(s[13], inputs);

		Message msg = Message.obtain();
		msg.what = 3;
		msg.setData(data);

		if (flags.isMainProcess()) {
			flags.processFailureReport(msg);
		} else {
			executor.execute(new MessageReceiveTask(this, msg));
		}
	}

	@Override
	public void setCallback(ServiceCallback callback) {
		this.callback = callback;
	}

	@Override
	public void notifyStart() {
		Message msg = Message.obtain();
		msg.what = 4;
		msg.arg1 = android.os.Process.myPid();
		msg.replyTo = replyMessenger;
		executor.execute(new ProcessMessageTask(this, msg));
	}

	@Override
	public void notifyStop() {
		Message msg = Message.obtain();
		msg.what = 5;
		msg.arg1 = android.os.Process.myPid();
		executor.execute(new MessageDispatchTask(this, msg));
	}

	@Override
	public void notifyDisabled() {
		if (!disabled) {
			disabled = true;

			Message msg = Message.obtain();
			msg.what = 6;
			executor.execute(new DisconnectMessageTask(this, msg));
		}
	}

	final void scheduleCheck(Message msg) {
		Bundle data = msg.getData();
		String taskName = data.getString(s[21]);
		long msgChecksum = data.getLong(s[20]);

		RequestSender taskEntry = flags.getTaskEntry(taskName);
		EventChannel channel = taskEntry.getChannel();
		synchronized (channel) {
			channel.publish();
			long myChecksum = channel.getVersion();

			// Check checksum agreement asynchronously after a delay
			if (msgChecksum != myChecksum) {
				// Cancel a check scheduled earlier for this task
				Future priorTask = pendingTasks.get(taskName);
				if (priorTask != null) {
					priorTask.cancel(false);
				}

				pendingTasks.put(taskName, BackgroundExecutors.scheduler.schedule(new ChecksumCheckTask(this, taskName, msgChecksum, myChecksum), 2000, TimeUnit.MILLISECONDS));
			} else {
				Future priorTask = pendingTasks.get(taskName);
				if (priorTask != null) {
					priorTask.cancel(false);
					pendingTasks.remove(taskName);
				}
			}
		}
	}

	final void handleChecksumMismatch(Message msg) {
		Bundle data = msg.getData();
		String taskName = data.getString(s[18]);
		String event = data.getString(s[17]);
		long msgChecksum = data.getLong(s[14]);
		Object[] inputs = (Object[]) data.getSerializable(s[15]);

		RequestSender taskEntry = flags.getTaskEntry(taskName);
		long myChecksum = taskEntry.computeChecksum(event, inputs);

		if (msgChecksum != myChecksum) {
			if (!event.equals(s[19])) {
				ApptimizeLogger.logWarning(tag, String.format(s[16], event, taskName, Arrays.toString(inputs), msgChecksum, myChecksum));
				dispatcher.report(ErrorType.CHECKSUM_MISMATCH, new MismatchReportTask(this, taskName, event, inputs, msgChecksum, myChecksum));
			}
		}

	}

	static void forwardMessage(ServiceClient client, Message msg) {
		client.sendMessage(msg);
	}

	private static final String[] s;

	static {
		String[] encoded = {
				"", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", ""
		};
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			decoded[index] = decode(encoded[index]);
		}
		s = decoded;
	}

	// Each character is XOR-ed with a key that repeats every five characters
	private static String decode(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 0) return "";
		int index = 0;
		do {
			int key;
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
