/*
 * Pairs a NamedRunnable request with its TaskDispatcher and a done flag that starts false.
 */
package com.apptimize;

class PendingRequest
{

    final TaskDispatcher dispatcher;

    boolean done;

    NamedRunnable request;

    PendingRequest(final TaskDispatcher dispatcher, final NamedRunnable request)
    {

        this.dispatcher = dispatcher;

        this.done = false;

        this.request = request;
    }
}
