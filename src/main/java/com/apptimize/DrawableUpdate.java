/*
 * Empty type passed to DrawableProvider.onUpdate.
 */
package com.apptimize;

class DrawableUpdate {
}
