/*
 * Interface with no methods; implementing it only adds a type that code can check for.
 */
package com.apptimize;

interface NodeTaskOwner {
}
