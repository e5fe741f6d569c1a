/*
 * Stand-in for the Android licensing library (License Verification Library, obfuscated names):
 * the licence server's response. Written for this project; only what the app uses.
 */
package com.android.vending.licensing;

/** The answer of a licence check. */
public enum h {
    /**
     * This stub has only the refusal; the library's responses also have licensed and retry.
     */
    NOT_LICENSED
}
