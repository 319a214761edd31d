/*
 * Declares no fields or methods and exists only as a type.
 */
package com.apptimize;

class MarkerHolder {
}
