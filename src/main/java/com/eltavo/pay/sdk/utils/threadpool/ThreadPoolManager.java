package com.eltavo.pay.sdk.utils.threadpool;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs published tasks each on its own TaskThread, at most MAX_RUNNING at once; the others wait
 * in order and, while auto-start is on, start as running ones end (the registered listeners are
 * told of each).
 */
public class ThreadPoolManager {
	private static final int MAX_RUNNING = 5;
	private static ThreadPoolManager sInstance;

	private final List<TaskThread> mRunning = new ArrayList<TaskThread>();
	private final LinkedList<TaskThread> mWaiting = new LinkedList<TaskThread>();
	private final List<WeakReference<IWaitingTaskListener>> mListeners =
			new ArrayList<WeakReference<IWaitingTaskListener>>();
	private boolean mAutoStartWaitingTask = true;

	public static synchronized ThreadPoolManager getInstance() {
		if (sInstance == null) {
			sInstance = new ThreadPoolManager();
		}
		return sInstance;
	}

	public synchronized void registerWaitingTaskListener(IWaitingTaskListener listener) {
		mListeners.add(new WeakReference<IWaitingTaskListener>(listener));
	}

	public synchronized void setAutoStartWaitingTask(boolean auto) {
		mAutoStartWaitingTask = auto;
		if (auto) {
			startWaiting();
		}
	}

	/**
	 * @return the started thread, or null when the task has to wait
	 */
	public synchronized TaskThread publishTask(String taskId, ITaskRunnable runnable, Object... params) {
		TaskThread thread = new TaskThread(taskId, runnable, params);
		if (mRunning.size() >= MAX_RUNNING) {
			mWaiting.add(thread);
			return null;
		}
		mRunning.add(thread);
		thread.start();
		return thread;
	}

	public synchronized TaskThread getWaitingTask(String taskId) {
		for (TaskThread thread : mWaiting) {
			if (thread.getName().equals(taskId)) {
				return thread;
			}
		}
		return null;
	}

	public synchronized void cancelWaitingTask(String taskId) {
		mWaiting.remove(getWaitingTask(taskId));
	}

	synchronized void onTaskFinished(TaskThread thread) {
		mRunning.remove(thread);
		if (mAutoStartWaitingTask) {
			startWaiting();
		}
	}

	private void startWaiting() {
		while (mRunning.size() < MAX_RUNNING && !mWaiting.isEmpty()) {
			TaskThread thread = mWaiting.removeFirst();
			mRunning.add(thread);
			Iterator<WeakReference<IWaitingTaskListener>> it = mListeners.iterator();
			while (it.hasNext()) {
				IWaitingTaskListener listener = it.next().get();
				if (listener == null) {
					it.remove();
				} else {
					listener.onWaitingTaskStarted(thread);
				}
			}
			thread.start();
		}
	}
}
