/*
 * Runs the owning TrackedViewNode's update when the task is executed.
 */
package com.apptimize;

class ComponentTask extends NamedRunnable {
    final TrackedViewNode owner;

    ComponentTask(TrackedViewNode  owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.update();
    }
}
