/*
 * Declares an unchecked exception subtype that inherits everything, including its only
 * constructor, from its runtime-exception parent.
 */
package com.apptimize;

public class ApptimizeException extends ApptimizeRuntimeException {
}
