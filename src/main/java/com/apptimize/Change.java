package com.apptimize;

public class Change {
}
