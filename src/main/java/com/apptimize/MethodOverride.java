/*
 * Callback that receives a called method, its target and its return value, and returns an object.
 */
package com.apptimize;

import java.lang.reflect.Method;

interface MethodOverride {
    Object filter(Method callingMethod, Object target, Object returned);
}
