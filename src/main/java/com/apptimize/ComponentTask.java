package com.apptimize;

class ComponentTask extends NamedRunnable {
    final ComponentHolder owner;

    ComponentTask(ComponentHolder  owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.update();
    }
}
