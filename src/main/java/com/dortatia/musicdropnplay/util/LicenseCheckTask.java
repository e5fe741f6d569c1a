package com.dortatia.musicdropnplay.util;

/**
 * Starts a license check for the check begun at the given time.
 * 
 */
final class LicenseCheckTask implements Runnable
{
    /**
     * Copy of lastCheckTime when posted; LicenseCallback compares it to drop superseded results.
     */
    final long startTime;
    final LicenseChecker owner;

    LicenseCheckTask(LicenseChecker owner, long startTime)
    {
        this.owner = owner;
        this.startTime = startTime;
    }

    public final void run()
    {
        // Runs on the thread of the checker's handler.
        LicenseChecker.checker.a(new LicenseCallback(this));
    }
}
