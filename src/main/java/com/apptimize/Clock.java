package com.apptimize;

public interface Clock {
    long now();
}
