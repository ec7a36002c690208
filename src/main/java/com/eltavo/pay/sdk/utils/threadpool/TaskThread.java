package com.eltavo.pay.sdk.utils.threadpool;

/**
 * Runs one task: onStart with its parameters, then onComplete with the result, unless the task
 * was stopped. A pause holds the result back until continueTask.
 */
public class TaskThread extends Thread {
	private final ITaskRunnable mRunnable;
	private final Object[] mParams;
	private volatile boolean mStopped;
	private boolean mPaused;

	TaskThread(String taskId, ITaskRunnable runnable, Object... params) {
		super(taskId);
		mRunnable = runnable;
		mParams = params;
	}

	public ITaskRunnable getTaskRunnable() {
		return mRunnable;
	}

	@Override
	public void run() {
		try {
			Object result = mRunnable.onStart(mParams);
			synchronized (this) {
				while (mPaused && !mStopped) {
					wait();
				}
			}
			if (!mStopped) {
				mRunnable.onComplete(result, this);
			}
		} catch (InterruptedException e) {
			// stopped while paused
		} finally {
			ThreadPoolManager.getInstance().onTaskFinished(this);
		}
	}

	public void stopTask() {
		mStopped = true;
		interrupt();
		mRunnable.onStop(getName());
	}

	public synchronized void pauseTask() {
		mPaused = true;
		mRunnable.onPause(getName());
	}

	public synchronized void continueTask() {
		mPaused = false;
		notifyAll();
		mRunnable.onContinue(getName());
	}
}
