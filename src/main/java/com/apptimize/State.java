/*
 * Session states that StateMachine moves between: idle, connecting and active.
 */
package com.apptimize;

enum State {
    IDLE,
    CONNECTING,
    ACTIVE
}
