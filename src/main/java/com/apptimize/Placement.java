/*
 * Enumerates three positions: start, center and end.
 */
package com.apptimize;

enum Placement {
    START, CENTER, END
}
