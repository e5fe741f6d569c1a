package com.dortatia.musicdropnplay.util;

import android.os.Handler;
import android.os.Looper;

/**
 * This class implements {@link Runnable} to provide a way of intialising a Thread that can handle messages. It
 * force the creation of a {@link Looper} inside a Thread, always before running its task. It also provides
 * the means to let the thread inside it to discover this new {@link Looper} by passing a reference of the
 * {@link WorkerThread} by its constructor.
 * 
 */
final class LooperRunnable implements Runnable
{
	/**
	 * A {@link Handler.Callback} used for processing new messages.
	 */
	private Handler.Callback callback;
	/**
	 * A task that the {@link LooperRunnable} should run.
	 */
	private Runnable cmd;
	/**
	 * A boss that created the {@link LooperRunnable} and handles its communication.
	 */
	private WorkerThread worker;

	/**
	 * LooperRunnable Constructor
	 * 
	 * @param worker - A {@link WorkerThread} that receives the new {@link Handler}.
	 * @param processor - A {@link Handler.Callback} used for processing new messages.
	 * @param cmd - A task to be executed on the Runnable.
	 */
	LooperRunnable(final WorkerThread worker, final Handler.Callback processor, final Runnable cmd)
	{
		this.worker = worker;
		callback = processor;

		// Store task to execute later
		this.cmd = cmd;
	}

	/** Create the {@link Looper} and use the given {@link Handler.Callback} for receiving messages. */
	public void run()
	{
		// Give this thread its own Looper
		Looper.prepare();

		// Created after Looper.prepare() so it is bound to this thread's looper; it replaces the
		// handler made by the WorkerThread constructor.
		worker.handler = new Handler(callback);

		// cmd runs before loop() starts, so messages posted meanwhile are handled only after it
		// returns.
		cmd.run();

		// Needed so that Runnable does not terminate while waiting for callbacks
		Looper.loop();
	}
}
