/*
 * Declares a single back-press hook that returns a boolean to its caller.
 */
package com.vallalor.common.web;

public interface BackPressHandler {
    boolean onBackPressed();
}
