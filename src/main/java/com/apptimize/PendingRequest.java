package com.apptimize;

class PendingRequest
{

    final TaskDispatcher dispatcher;

    boolean done;

    Counter request;

    PendingRequest(final TaskDispatcher dispatcher, final Counter request)
    {

        this.dispatcher = dispatcher;

        this.done = false;

        this.request = request;
    }
}
