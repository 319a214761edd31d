/*
 * Dispatches one incoming Message to the handler's owner by its what code. Code 1 schedules a
 * check, 2 applies a broadcast call, 4 signals a connection, 3 reports ownership through the
 * callback, and 5 disables the owner and Apptimize. Any other code goes to handleDefault.
 */
package com.apptimize;

import android.os.Message;

class IncomingMessageTask extends NamedRunnable {
    final IncomingHandler owner;
    final Message msg;

    IncomingMessageTask(IncomingHandler  owner, Message msg) {
        this.owner = owner;
        this.msg = msg;
    }

    @Override
    public void run() {
        // The flag is read once, so every case in this run sees the same value.
        int flag = ProcessSettings.flag;
        // While the flag is set, each case falls through to the next one
        switch (msg.what) {
            case 1 :
                owner.owner.scheduleCheck(msg);
                if (flag == 0) return;

            case 2 :
                owner.owner.applyBroadcastCall(msg);
                if (flag == 0) return;

            case 4 :
                owner.owner.onConnected();
                if (flag == 0) return;

            case 3 :
                // With no callback set, code 3 ends here whatever the flag is.
                if (owner.owner.callback == null) {
                    return;
                }

                // arg1 picks the outcome: nonzero means granted and zero means denied. For
                // example, what 3 with arg1 1 and the flag at 0 calls onOwnershipGranted only.
                if (msg.arg1 != 0) {
                    owner.owner.callback.onOwnershipGranted();
                    if (flag == 0) return;
                }
                owner.owner.callback.onOwnershipDenied();
                if (flag == 0) return;

            case 5 :
                owner.owner.disabled = true;
                Apptimize.disable();
                if (flag == 0) return;

            default :
                IncomingHandler.handleDefault(owner, msg);

        }
    }
}
