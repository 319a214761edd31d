/*
 * Empty class that declares no state or behaviour of its own.
 */
package com.apptimize;

class Change {
}
