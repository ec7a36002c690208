package com.eltavo.pay.sdk.utils.threadpool;

/**
 * Task callbacks; onStart does the work and returns its result.
 */
public interface ITaskRunnable {
	/**任务开始执行入口
	 * @param param
	 * @return
	 */
	public Object onStart(Object... param);
	
	/**任务中止
	 * @param message
	 */
	public void onStop(String message);
		
	/** 任务暂停
	 * @param message
	 */
	public void onPause(String message);
	
	/** 任务重启
	 * @param message
	 */
	public void onContinue(String message);
	
	/** 任务完成
	 * @param cbObj
	 * @param curThread
	 */
	public void onComplete(Object cbObj, TaskThread curThread);
}
