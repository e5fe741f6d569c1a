package com.dortatia.musicdropnplay.util;

/**
 * Our implementation of the {@link com.android.vending.licensing.g} interface.
 * 
 */
final class LicenseCallback implements com.android.vending.licensing.g
{
	final LicenseCheckTask owner;

	LicenseCallback(LicenseCheckTask owner)
	{
		this.owner = owner;
	}

	/**
	 * Pauses further checks for an hour. Results of an outdated check are ignored.
	 */
	public void a()
	{
		// startTime equals lastCheckTime only for the latest posted check; callbacks of older
		// checks are dropped.
		if (owner.startTime == owner.owner.lastCheckTime)
		{
			// State changes are posted to the checker's handler instead of being made on the
			// calling thread.
			owner.owner.handler.post(new BackoffRunnable(this));
		}
	}

	/**
	 * Counts a failed check; after three of them {@link LicenseChecker#isAllowed()} returns false. Results
	 * of an outdated check are ignored.
	 */
	public void b()
	{
		if (owner.startTime == owner.owner.lastCheckTime)
		{
			owner.owner.handler.post(new RetryStateRunnable(this));
		}
	}

	/**
	 * Counts a failed check through {@link AdvanceStateRunnable}. Results of an outdated check are ignored.
	 */
	public void c()
	{
		if (owner.startTime == owner.owner.lastCheckTime)
		{
			owner.owner.handler.post(new AdvanceStateRunnable(this));
		}
	}
}
