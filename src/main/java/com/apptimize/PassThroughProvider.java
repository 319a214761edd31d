/*
 * Provider that ignores the rule and runs the next step at once on the calling thread, from either
 * method.
 */
package com.apptimize;

class PassThroughProvider implements Provider {
    @Override
    public void handle(Rule rule, NamedRunnable next) {
        next.run();
    }

    @Override
    public void passThrough(Rule rule, NamedRunnable next) {
        next.run();
    }
}
