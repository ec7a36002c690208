/*
 * Callback handed the TaskThread taken from the waiting queue when it starts.
 */
package com.eltavo.pay.sdk.utils.threadpool;

public interface IWaitingTaskListener {
	/**当从等待队列中获取到新任务开始时调用
	 * @param curWaitingThread
	 */
	public void onWaitingTaskStarted(TaskThread curWaitingThread);
}
