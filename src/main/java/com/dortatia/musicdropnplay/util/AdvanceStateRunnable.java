package com.dortatia.musicdropnplay.util;

/** Runnable avanca o estado de verificacao. */
final class AdvanceStateRunnable implements Runnable
{
	private LicenseCallback owner;

	AdvanceStateRunnable(LicenseCallback owner)
	{
		this.owner = owner;
	}

	/** Runnable that advances the state. */
	public void run()
	{
		// Clearing checkPending allows the next check at once; state stops at 3, and state 4 is
		// left as it is.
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
