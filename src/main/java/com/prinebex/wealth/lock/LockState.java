/*
 * Holds process-wide static lock start and end times and a locked flag; reset() sets all three
 * back to zero and false.
 */
package com.prinebex.wealth.lock;

/**
 * 锁定状态记录
 */

public class LockState {

    public static long startTime = 0;

    public static boolean locked = false;

    public static long endTime = 0;

    public static void reset() {
        startTime = 0;
        endTime = 0;
        locked = false;
    }
}
