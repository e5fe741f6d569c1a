/*
 * Stand-in for the Android licensing library (License Verification Library, obfuscated names):
 * the licence checker that asks the licence server. Written for this project. There is no licence
 * server here, so every check is refused: the policy is told NOT_LICENSED and the callback its
 * not-licensed call. No key is made or read.
 */
package com.android.vending.licensing;

import android.content.Context;

public class p {
    private final n policy;
    /** Set by a(); later answers are not given. */
    private volatile boolean destroyed;

    public p(Context context, n policy, String encodedPublicKey) {
        this.policy = policy;
    }

    /** Starts a check; the answer comes later on another thread, as a server's would: refused. */
    public void a(final g callback) {
        // The library's checker first asks its policy and allows at once when the kept answer
        // allows; this stub never asks.
        Thread answer = new Thread(new Runnable() {
            public void run() {
                if (destroyed) {
                    return;
                }
                policy.a(h.NOT_LICENSED);
                callback.b();
            }
        }, "licence-stand-in");
        answer.setDaemon(true);
        answer.start();
    }

    /** Releases the checker: checks not yet answered get no answer. */
    public void a() {
        destroyed = true;
    }
}
