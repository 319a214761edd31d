package com.apptimize;

// Control-flow flags left by the obfuscator: always 0 or false.
final class FlowFlags {
    static int flowFlag;
    static int flag;
    static int mode;
    static int state;
    static int count;
    static int loopGuard;
    static int testBuild;
    static int abortFlag;
    static int iterationGuard;
    static boolean active;
    static boolean loopBreak;
    static boolean breakLoops;
    static boolean shortCircuit;

    private FlowFlags() {
    }
}
