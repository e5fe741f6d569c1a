/*
 * Stand-in for the Android licensing library (License Verification Library, obfuscated names):
 * the callback of a licence check. Written for this project; only what the app uses.
 */
package com.android.vending.licensing;

/** Told the outcome of a check, once. */
public interface g {
    /** The application may run. */
    void a();

    /** The application is not licensed. */
    void b();

    /** The check could not be made (an error of the application). */
    void c();
}
