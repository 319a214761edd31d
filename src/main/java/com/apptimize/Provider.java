/*
 * Step in a rule chain: both methods receive a rule and the next step to run.
 */
package com.apptimize;

interface Provider {
    void handle(Rule rule, NamedRunnable next);

    void passThrough(Rule rule, NamedRunnable next);
}
