/*
 * Stores one entry through a ConnectionWaiter. If the service client is ready, the task connects
 * and adds the entry directly; otherwise it hands the builder and flushing store to the owner's
 * sender under storeKey.
 */
package com.apptimize;

class EntryStoreTask extends NamedRunnable {
    final ConnectionWaiter owner;
    final EntryBuilder entryToAddBuilder;
    final FlushingStore entryStoreFlushing;

    EntryStoreTask(ConnectionWaiter  owner, EntryBuilder entryToAddBuilder, FlushingStore entryStoreFlushing) {
        this.owner = owner;
        this.entryToAddBuilder = entryToAddBuilder;
        this.entryStoreFlushing = entryStoreFlushing;
    }

    @Override
    public void run() {
        if (owner.serviceClient.getState().isReady()) {
            ConnectionWaiter.ensureConnected(owner);

            ConnectionWaiter.addEntry(owner, entryToAddBuilder, entryStoreFlushing);
            // When FlowFlags.flag is zero the task ends after the direct add. When the flag is
            // nonzero the entry is also passed to the sender below, so both paths run.
            if (FlowFlags.flag == 0) {
                return;
            }
        }
        // This line is reached when the client is not ready, or after the direct add when the flag
        // is nonzero. For example, with the state not ready and the flag at 0, only this call
        // runs.
        owner.sender.invoke(storeKey, entryToAddBuilder, entryStoreFlushing);
    }
    private static final String storeKey;

    static {
        // Decode the obfuscated string constant
        char[] chars = "".toCharArray();
        // Uses the same five-key XOR cycle per character; index 5 wraps back to case 0 and key 3.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 103;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        storeKey = new String(chars).intern();
    }
}
