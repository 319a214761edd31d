/*
 * Reports a checksum mismatch found by a ChecksumCheckTask. It logs a warning that names the
 * check, the current process and both checksums, then sends a CHECKSUM_MISMATCH report to the
 * client's error reporter.
 */
package com.apptimize;

class ChecksumMismatchTask extends NamedRunnable {
    final ChecksumCheckTask owner;

    ChecksumMismatchTask(ChecksumCheckTask  owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The process name is looked up once, so the log line and the report carry the same value.
        String processName = AppEnvironment.getCurrentProcessName(owner.client.context);
        // The format arguments are passed as check name, process name, msgChecksum, then
        // myChecksum, and messageFormat must consume them in that order.
        ApptimizeLogger.logWarning(ServiceClient.tag, String.format(messageFormat, owner.name, processName, owner.msgChecksum, owner.myChecksum));
        owner.client.errorReporter.report(ErrorType.CHECKSUM_MISMATCH, new ChecksumMismatchReport(this, processName));
    }
    private static final String messageFormat;

    static {
        // Decode the obfuscated string constant
        char[] chars = "".toCharArray();
        // Each character is XORed with a key chosen by its index modulo 5. For example, index 7
        // takes the key of case 2, which is 113. The interned result is stored in messageFormat
        // when the class loads.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        messageFormat = new String(chars).intern();
    }
}
