package com.dortatia.musicdropnplay.util;

/** Runnable que define o mecanismo tentativa limitada e adiamento orientado. */
final class RetryStateRunnable implements Runnable
{
	private LicenseCallback owner;

	RetryStateRunnable(LicenseCallback owner)
	{
		this.owner = owner;
	}

	/** Runnable that defines the policy of retrying. */
	public void run()
	{
		// Same steps as AdvanceStateRunnable: 0 to 1 to 2 to 3, with 3 and 4 unchanged.
		owner.owner.owner.checkPending = false;
		switch (owner.owner.owner.state)
		{
		case 0:
			owner.owner.owner.state = 1;
			break;
		case 1:
			owner.owner.owner.state = 2;
			break;
		case 2:
			owner.owner.owner.state = 3;
			break;
		}
	}
}
