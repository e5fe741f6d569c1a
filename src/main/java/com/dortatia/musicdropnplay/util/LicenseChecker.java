/*
 * Limits how often license checks run. checkLicense posts a LicenseCheckTask to handler, so
 * setHandler must be called first. LicenseCallback then posts state changes back on the same
 * handler. States 0 to 2 count failures, and 3 makes isAllowed false. State 4 blocks checks for an
 * hour.
 */
package com.dortatia.musicdropnplay.util;

import android.content.Context;
import android.os.Handler;

public final class LicenseChecker {
    private NetworkUtil connectivity;
    Handler handler;
    private int intervalMillis;
    private long startTime;

    static com.android.vending.licensing.p checker = null;
    int state = 0;

    boolean checkPending = false;
    long backoffStart = 0;
    long lastCheckTime = 0;

    public LicenseChecker(Context c, int i) {
        LicenseChecker.checker = new com.android.vending.licensing.p(c, new LicenseStatusHolder(), "BASE64_PUBLIC_KEY_PLACEHOLDER");
        
        this.connectivity = NetworkUtil.getInstance(c);
        this.startTime = System.currentTimeMillis();
        this.intervalMillis = i;
    }

    public static void destroy() {
        checker.a();
    }

    public final void setHandler(Handler handler) {
        this.handler = handler;
    }

    public final void checkLicense() {
        // No check runs until intervalMillis after construction; for example, with i = 60000 the
        // first check can start one minute later.
        if (this.startTime + this.intervalMillis > System.currentTimeMillis()) {
            return;
        }

        if (!this.connectivity.isConnected()) {
            return;
        }

        // A pending check blocks new ones for 120000 ms. After that a new check starts, and stale
        // callbacks no longer match lastCheckTime.
        if ((this.checkPending) && (this.lastCheckTime + 120000 > System.currentTimeMillis())) {
            return;
        }
        
        switch (this.state) {
        case 3:
            return;

        case 4:
            // Back-off lasts 3600000 ms (one hour) from backoffStart. Then state resets to 0 and a
            // check starts.
            if (this.backoffStart + 3600000 > System.currentTimeMillis()) {
                return;
            }
            this.state = 0;
        }
        this.checkPending = true;
        this.lastCheckTime = System.currentTimeMillis();
        // The callbacks only act when this time still matches lastCheckTime
        long time = this.lastCheckTime;
        handler.post(new LicenseCheckTask(this, time));
    }

    public final boolean isAllowed() {
        return state != 3;
    }
}
