package com.apptimize;

public enum ChangeKind {
    NORMAL,
    REPLACE
}
