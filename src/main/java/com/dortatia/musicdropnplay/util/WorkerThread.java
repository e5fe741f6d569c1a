package com.dortatia.musicdropnplay.util;

import android.os.Handler;

/**
 * Holds a thread and the {@link Handler} used to talk to it.
 */
public final class WorkerThread
{

	/**
	 * The {@link Handler} of this worker; replaced by one bound to the worker's thread once it runs.
	 */
	Handler handler;

	/**
	 * The thread where this worker runs.
	 */
	private final Thread thread;

	/**
	 * WorkerThread Constructor
	 * 
	 * @param handlerCallback - The callback of handler where this worker runs.
	 * @param task - A task run on the worker's thread once its Looper is prepared.
	 */
	public WorkerThread(final Handler.Callback handlerCallback, final Runnable task)
	{
		// Made with the constructing thread's looper, which must exist; getHandler() returns it
		// until LooperRunnable swaps in the worker thread's handler.
		handler = new Handler(handlerCallback);
		// And its thread
		thread = new Thread(new LooperRunnable(this, handlerCallback, task));
	}

	/** Starts the worker's thread. */
	public void start()
	{
		thread.start();
	}

	/**
	 * Provides the handler where this worker's thread is running.
	 * 
	 * @return The handler where this worker's thread is running.
	 */
	public Handler getHandler()
	{
		return handler;
	}

}
