/*
 * Stand-in for the Android licensing library (License Verification Library, obfuscated names):
 * the policy that keeps the server's answers. Written for this project; only what the app uses.
 */
package com.android.vending.licensing;

/** Keeps the last answer and says whether it allows use. */
public interface n {
    /** Takes the server's answer. */
    void a(h response);

    /** Whether the kept answer allows use. */
    boolean a();
}
