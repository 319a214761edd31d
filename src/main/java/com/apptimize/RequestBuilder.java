/*
 * Collects event-to-method mappings for one owner object, then builds a RequestSender and
 * registers it in the process registry under the chosen name. The sender receives this same map
 * instance, not a copy. Methods added after build therefore still reach it, but a name changed
 * after build does not.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class RequestBuilder {
    private final Object owner;
    private final Map<String, Method> methods = new HashMap<>();
    private String name;

    RequestBuilder(Object owner) {
        this.owner = owner;
        // The name defaults to the owner's runtime class name until withName replaces it.
        this.name = owner.getClass().getName();
    }

    RequestBuilder addMethod(String event, Method method) {
        // setAccessible lets RequestSender.applyCall invoke non-public methods by reflection.
        method.setAccessible(true);
        methods.put(event, method);
        return this;
    }

    RequestBuilder withName(String name) {
        this.name = name;
        return this;
    }

    RequestSender build(ProcessSettings registry) {
        RequestSender sender = new RequestSender(registry, name, owner, methods);
        registry.register(name, sender);
        return sender;
    }
}
