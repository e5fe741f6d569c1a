package com.dortatia.musicdropnplay.util;

/** Runnable que define o mecanismo de adiamento da verificação da licença. */
final class BackoffRunnable implements Runnable
{
	private LicenseCallback owner;

	BackoffRunnable(LicenseCallback owner)
	{
		this.owner = owner;
	}

	/** Runnable that defines back-off policy. */
	public void run()
	{
		owner.owner.owner.checkPending = false;
		owner.owner.owner.state = 4;
		// checkLicense() skips checks until an hour after this time, then resets state to 0.
		owner.owner.owner.backoffStart = System.currentTimeMillis();
	}
}
