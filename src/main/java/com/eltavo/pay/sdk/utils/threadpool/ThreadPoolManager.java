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

	public void setAutoStartWaitingTask(boolean auto) {
		List<TaskThread> started;
		synchronized (this) {
			mAutoStartWaitingTask = auto;
			started = takeWaiting();
		}
		start(started);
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

	void onTaskFinished(TaskThread thread) {
		List<TaskThread> started;
		synchronized (this) {
			mRunning.remove(thread);
			started = takeWaiting();
		}
		start(started);
	}

	/**
	 * Moves waiting tasks to the running ones while there is room and auto-start is on.
	 */
	private List<TaskThread> takeWaiting() {
		List<TaskThread> taken = new ArrayList<TaskThread>();
		while (mAutoStartWaitingTask && mRunning.size() < MAX_RUNNING && !mWaiting.isEmpty()) {
			TaskThread thread = mWaiting.removeFirst();
			mRunning.add(thread);
			taken.add(thread);
		}
		return taken;
	}

	/**
	 * Tells the listeners of each task taken from the waiting ones, then starts it; outside this
	 * lock, since a listener takes its own.
	 */
	private void start(List<TaskThread> threads) {
		if (threads.isEmpty()) {
			return;
		}
		List<IWaitingTaskListener> listeners = new ArrayList<IWaitingTaskListener>();
		synchronized (this) {
			Iterator<WeakReference<IWaitingTaskListener>> it = mListeners.iterator();
			while (it.hasNext()) {
				IWaitingTaskListener listener = it.next().get();
				if (listener == null) {
					it.remove();
				} else {
					listeners.add(listener);
				}
			}
		}
		for (TaskThread thread : threads) {
			for (IWaitingTaskListener listener : listeners) {
				listener.onWaitingTaskStarted(thread);
			}
			thread.start();
		}
	}
}
