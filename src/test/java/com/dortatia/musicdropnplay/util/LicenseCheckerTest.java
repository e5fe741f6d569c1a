/*
 * Checks LicenseChecker's timing rules using its public fields and a main-looper handler. A
 * pending check blocks a new one until two minutes have passed. After an allowing answer the state
 * becomes 4 and new checks are held off for an hour; once the hour is up, the state goes back to 0
 * and a check is pending again. Times are set back by hand instead of waited out.
 */
package com.dortatia.musicdropnplay.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** LicenseChecker's rules against the refusing licence server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LicenseCheckerTest {
    private LicenseChecker checker;

    @Before
    public void setUp() {
        checker = new LicenseChecker(RuntimeEnvironment.getApplication(), 0);
        checker.setHandler(new Handler(Looper.getMainLooper()));
    }

    @Test
    public void aPendingCheckBlocksForTwoMinutes() {
        checker.checkPending = true;
        // 119000 ms is one second short of two minutes, so the pending check still blocks and the
        // time is left as it was.
        checker.lastCheckTime = System.currentTimeMillis() - 119000;
        long blocked = checker.lastCheckTime;
        checker.checkLicense();
        assertEquals(blocked, checker.lastCheckTime);
        // 121000 ms is just past two minutes, so this check goes ahead and stamps a newer time.
        long stale = System.currentTimeMillis() - 121000;
        checker.lastCheckTime = stale;
        checker.checkLicense();
        assertTrue(checker.lastCheckTime > stale);
    }

    @Test
    public void anAllowedAnswerBacksOffForAnHour() {
        // the answer to the latest check is "licensed"
        checker.lastCheckTime = System.currentTimeMillis();
        // The task carries the current lastCheckTime, so this answer counts as the reply to the
        // latest check. Draining the looper runs what the callback posted.
        new LicenseCallback(new LicenseCheckTask(checker, checker.lastCheckTime)).a();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, checker.state);
        long last = checker.lastCheckTime;
        checker.checkLicense();
        assertEquals(last, checker.lastCheckTime);
        // Moving the back-off start back by one millisecond more than an hour ends the back-off.
        checker.backoffStart -= 3600001;
        checker.checkLicense();
        assertEquals(0, checker.state);
        assertTrue(checker.checkPending);
    }
}
