/*
 * Callback receiving a finished TaskThread together with an int list size.
 */
package com.eltavo.pay.sdk.utils.threadpool;

public interface INotificationListener {
	/**通知结束任务
	 * @param taskThread
	 */
	public void onFinishTask(TaskThread taskThread, int curLevelListSize);
}
