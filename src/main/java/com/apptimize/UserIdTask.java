/*
 * Stores a user id through a ConnectionWaiter. When the service client is ready, the task connects
 * and stores the id directly; otherwise it passes the id to the owner's sender under keyPrefix.
 */
package com.apptimize;

class UserIdTask extends NamedRunnable {
    final ConnectionWaiter owner;
    final String userId;

    UserIdTask(ConnectionWaiter  owner, String userId) {
        this.owner = owner;
        this.userId = userId;
    }

    @Override
    public void run() {
        if (owner.serviceClient.getState().isReady()) {
            ConnectionWaiter.ensureConnected(owner);
            ConnectionWaiter.storeUserId(owner, userId);
            // With the flag at zero the task ends after the direct store; a nonzero flag also
            // sends the id below.
            if (FlowFlags.flag == 0) {
                return;
            }
        }
        // This line is reached when the client is not ready, or after the direct store when the
        // flag is nonzero.
        owner.sender.invoke(keyPrefix, userId);
    }
    private static final String keyPrefix;

    static {
        // Decode the obfuscated string constant
        char[] chars = "".toCharArray();
        // Each character is XORed with the key for its index modulo 5; for example, index 2 uses
        // 10.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        keyPrefix = new String(chars).intern();
    }
}
