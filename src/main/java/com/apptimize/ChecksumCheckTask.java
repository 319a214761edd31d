/*
 * Holds a task name with the received and local checksums; ServiceClient schedules it 2000 ms
 * after a mismatch, and run passes a ChecksumMismatchTask built from it to Invoker.
 */
package com.apptimize;

class ChecksumCheckTask extends NamedRunnable {

    final ServiceClient client;
    final String name;
    final long msgChecksum;
    final long myChecksum;

    ChecksumCheckTask(ServiceClient client, String name, long msgChecksum, long myChecksum) {
        this.client = client;
        this.name = name;
        this.msgChecksum = msgChecksum;
        this.myChecksum = myChecksum;
    }

    @Override
    public void run() {
        Invoker.invoke(ServiceClient.tag, new ChecksumMismatchTask(this));
    }
}
