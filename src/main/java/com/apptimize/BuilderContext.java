/*
 * Empty final class whose instances are passed to builders as their context.
 */
package com.apptimize;

final class BuilderContext {
}
