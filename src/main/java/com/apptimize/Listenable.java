/*
 * Lets an object be told of a Change through a single callback.
 */
package com.apptimize;

public interface Listenable
{
    public void onChanged(Change change);
}
