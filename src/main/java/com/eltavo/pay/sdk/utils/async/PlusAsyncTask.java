/*
 * Runs subclass doInBackground work on threads from the shared ThreadPoolManager, tracks each run
 * by a string task id, and delivers progress and results on the main looper through InnerHandler.
 * executeById wraps each run in an AsyncRunnable and publishes it to the pool. The returned
 * TaskThread is renamed to the task id and kept in mTaskThreads; the runnable is queued in
 * mWaitedTasks instead when the pool returns no thread or mLimit is reached. On completion the
 * thread is dropped and a message reaches the handler, which calls onPostExecute, lets an attached
 * DelayRunnable schedule its next round, and then starts one waiting task. DelayRunnable provides
 * delayed and repeated runs by re-posting itself to the handler after each completed run.
 */
package com.eltavo.pay.sdk.utils.async;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.eltavo.pay.sdk.utils.threadpool.ATaskRunnable;
import com.eltavo.pay.sdk.utils.threadpool.ITaskRunnable;
import com.eltavo.pay.sdk.utils.threadpool.IWaitingTaskListener;
import com.eltavo.pay.sdk.utils.threadpool.TaskThread;
import com.eltavo.pay.sdk.utils.threadpool.ThreadPoolManager;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 改进后的异步任务类
 * 一、可以设置任务循环执行的次数
 * 二、可以设置循环执行的时间间隔
 * 三、增加任务的延时执行功能
 * 四、支持暂停执行，继续执行，中断任务，重复执行，每个任务都提供一个task_id作为唯一标识符。
 * 可以通过这个唯一标识符来暂停，继续，中断，重复执行任务
 * 
 */
public abstract class PlusAsyncTask implements IWaitingTaskListener
{
    /**
     * 消息处理器
     */
    private Handler mHandler;
    /**
     * 表示onProgressUpdate的消息类型
     */
    private final int MSG_ON_PROGRESS_UPDATE = 0x1;
    /**
     * 表示onPostExecute的消息类型
     */
    private final int MSG_ON_POST_EXECUTE = 0x2;
    /**
     * 异步任务线程，可以添加任意多个任务线程
     */
    private ConcurrentLinkedQueue<TaskThread> mTaskThreads;

    /**
     * 等待执行的Runnable
     */
    private LinkedList<AsyncRunnable> mWaitedTasks;

    /**
     * 定时执行的Runnable
     */
    private ConcurrentLinkedQueue<DelayRunnable> mPostedTasks;

    /**
     * 线程池中只能运行mLimit个任务
     */
    private int mLimit;

    /**
     * 等待任务队列的锁
     */
    private String LOCK_WAITING = "";

    /**
     * LOCK_POST guards mPostedTasks and LOCK_RUNNING guards mTaskThreads; the constructor replaces
     * all three lock strings with strings built from this object's hashCode.
     */
    private String LOCK_POST = "";

    private String LOCK_RUNNING = "";
    /**
     * When true, runs over the limit are kept in mWaitedTasks and restarted by checkWaitingTask.
     * When false, such runs are only reported through onTaskWaiting and are not stored, and each
     * completion calls onHasFreeThread instead.
     */
    private boolean mIsAutoStartWaitingTask = true;

    /**
     * 构造函数
     * @param limit 线程池中只能运行的线程数限制
     */
    public PlusAsyncTask(int limit)
    {
        this.mLimit = limit;
        LOCK_WAITING = String.valueOf(hashCode()) + "WAITING";
        LOCK_POST = String.valueOf(hashCode()) + "_POST";
        LOCK_RUNNING = String.valueOf(hashCode()) + "_RUNNING";
        // Callbacks are delivered on the main looper, so onProgressUpdate and onPostExecute run on
        // the UI thread whichever thread sends the message.
        mHandler = new InnerHandler(Looper.getMainLooper());
        mTaskThreads = new ConcurrentLinkedQueue<TaskThread>();
        mWaitedTasks = new LinkedList<PlusAsyncTask.AsyncRunnable>();
        mPostedTasks = new ConcurrentLinkedQueue<PlusAsyncTask.DelayRunnable>();
        // Registration makes the shared pool call onWaitingTaskStarted on this instance when it
        // starts one of its queued runnables.
        ThreadPoolManager.getInstance().registerWaitingTaskListener(this);
    }

    /**
     * 构造函数
     */
    public PlusAsyncTask()
    {
        // With Integer.MAX_VALUE the local limit never blocks, so a run is queued only when
        // publishTask returns no thread.
        this(Integer.MAX_VALUE);
    }

    /**
     * 设置线程池的容量大小
     * @param limit int类型
     */
    synchronized public void setLimit(int limit)
    {
        // The limit changes only while this instance tracks no running thread; zero or negative
        // values are ignored.
        if (limit > 0 && mTaskThreads.size() == 0)
        {
            this.mLimit = limit;
        }
    }

    /**
     * 设置是否自动开始等待阻塞的任务，如果设置为否，就需要手动开启等待任务
     * @param isAuto
     */
    public void setAutoStartWaitingTask(boolean isAuto)
    {
        this.mIsAutoStartWaitingTask = isAuto;
        // The flag is also handed to the singleton ThreadPoolManager, whose state other users of
        // getInstance share.
        ThreadPoolManager.getInstance().setAutoStartWaitingTask(isAuto);
    }

    /**
     * Looks in four places in turn: tracked threads by thread name, the pool's waiting tasks,
     * posted DelayRunnables, and this instance's waiting list. The first hit returns true.
     */
    public boolean hasTask(String taskId)
    {
        //在正在运行的线程池中判断
        TaskThread thread = getTaskThreadById(taskId);
        if (thread != null)
        {
            return true;
        }
        //在底层线程池的等待任务中查找
        if (ThreadPoolManager.getInstance().getWaitingTask(taskId) != null)
        {
            return true;
        }

        //在定时任务中查找
        DelayRunnable delayTask = getPostedTask(taskId);
        if (delayTask != null)
        {
            return true;
        }
        //在等待任务队列中查找
        return hasWaitingTask(taskId);
    }

    /**
     * 是否有等待任务中的此任务
     * @param taskId
     * @return
     */
    public boolean hasWaitingTask(String taskId)
    {
        synchronized (LOCK_WAITING)
        {
            if (taskId == null)
            {
                return false;
            }
            for (AsyncRunnable runnable : mWaitedTasks)
            {
                if (runnable.getTaskId() != null && runnable.getTaskId().equals(taskId))
                {
                    return true;
                }
            }
            return false;
        }
    }

    public String execute(String taskId, Object... params)
    {
        // The (DelayRunnable) null cast selects the private four-argument executeById rather than
        // the public varargs overload.
        return executeById(taskId, true, (DelayRunnable) null, params);
    }

    /**
     * 执行线程任务
     * @param taskId 任务的唯一标识符
     * @param isForceStart 是否强制执行，如果是，那么任务是一定会加入到线程池中等待的。否则只有同ID的任务没有运行时才加入线程池
     * @param params
     * @return 
     */
    public String executeById(String taskId, boolean isForceStart, Object... params)
    {
        return executeById(taskId, isForceStart, (DelayRunnable) null, params);
    }

    /**
     * 执行的异步任务
     * @return
     */
    public String execute()
    {
        // A null id makes executeById use the new runnable's hashCode as the id, which is then
        // returned.
        return executeById(null, true, (DelayRunnable) null, new Object[0]);
    }

    /**
     * Every queued runnable has a non-null mTaskId because executeById sets it before queueing, so
     * a null taskId finds nothing rather than throwing.
     */
    private AsyncRunnable getWaitingTask(String taskId)
    {
        synchronized (LOCK_WAITING)
        {
            for (AsyncRunnable task : mWaitedTasks)
            {
                if (task.mTaskId.equals(taskId))
                {
                    return task;
                }
            }
            return null;
        }
    }

    /**
     * LOCK_WAITING is reentrant, so the nested getWaitingTask and executeById calls can take it
     * again on this thread. A plain run goes back through executeById and may be queued again if
     * the limit is still reached. A run that came from a DelayRunnable is re-posted instead and
     * waits its mDelay again. Returns false when no queued task has this id.
     */
    public boolean startWaitingTask(String taskId)
    {
        synchronized (LOCK_WAITING)
        {
            AsyncRunnable task = getWaitingTask(taskId);
            mWaitedTasks.remove(task);
            if (task != null)
            {
                if (task.mDelayRunnable == null)
                {
                    executeById(task.mTaskId, task.mIsRepeatTaskAllowed, task.mDelayRunnable, task.mParams);
                }
                else
                {
                    postExecute(task.mDelayRunnable);
                }

            }
            return task != null;
        }
    }

    private void addPostedTask(DelayRunnable delayRunnable)
    {
        synchronized (LOCK_POST)
        {
            mPostedTasks.add(delayRunnable);
        }
    }

    private void removePostedTask(DelayRunnable delayRunnable)
    {
        synchronized (LOCK_POST)
        {
            mPostedTasks.remove(delayRunnable);
        }
    }

    /**
     * Each runnable is cancelled before the queue is cleared because its callbacks stay posted on
     * the handler; once cancelled, run returns without executing.
     */
    private void clearPostedTask()
    {
        synchronized (LOCK_POST)
        {
            for (DelayRunnable runnable : mPostedTasks)
            {
                runnable.cancel();
            }
            mPostedTasks.clear();
        }
    }

    /**
     * Returns the first runnable whose id matches; a null taskId matches none, since equals(null)
     * is false.
     */
    private DelayRunnable getPostedTask(String taskId)
    {
        synchronized (LOCK_POST)
        {
            for (DelayRunnable runnable : mPostedTasks)
            {
                if (runnable.mTaskId.equals(taskId))
                {
                    return runnable;
                }
            }
            return null;
        }
    }

    /**
     * Pausing only sets a flag: a run already posted still executes, but its completion does not
     * re-post the runnable.
     */
    private void pauseAllPostedTask()
    {
        synchronized (LOCK_POST)
        {
            for (DelayRunnable runnable : mPostedTasks)
            {
                runnable.pause();
            }
        }
    }

    /**
     * Only runnables that are paused react; see doContinue for how resuming counts a round.
     */
    private void continueAllPostedTask()
    {
        synchronized (LOCK_POST)
        {
            for (DelayRunnable runnable : mPostedTasks)
            {
                runnable.doContinue();
            }
        }
    }

    /**
     * 延时执行此任务
     * @param delay 延迟的时间，单位为毫秒
     * @param taskId 任务ID
     * @param params 任务参数
     */
    public void postDelayExecute(int delay, String taskId, Object... params)
    {
        // No repeat count is set, so mRepeatTimes stays 0 and the first completion removes the
        // runnable: one delayed run.
        DelayRunnable delayRunnable = new DelayRunnable(taskId, params);
        // A null id is replaced by the runnable's hashCode, as the other post methods do, so the
        // lookups by id never meet a null.
        if (taskId == null)
        {
            delayRunnable.setTaskId(String.valueOf(delayRunnable.hashCode()));
        }
        delayRunnable.setDelay(delay);
        // Posted before being recorded; a zero delay still goes through the main looper's queue.
        mHandler.postDelayed(delayRunnable, delay);
        addPostedTask(delayRunnable);
    }

    /**
     * 延迟执行此任务
     * @param delay 延迟的时间，单位为毫秒
     * @param params 任务参数
     */
    public void postDelayExecute(int delay, Object... params)
    {
        postDelayExecute(delay, null, params);
    }

    /**
     * 延迟执行此任务
     * @param delay 延迟的时间，单位为毫秒
     */
    public void postDelayExecute(int delay)
    {
        postDelayExecute(delay, null, new Object[0]);
    }

    /**
     * 定时器，重复执行此任务
     * @param repeat 重复执行的次数，必须大于0
     * @param taskId 任务ID
     * @param params 任务参数
     * @return 定时任务的ID
     */
    public String postRepeatExecute(int repeat, String taskId, Object... params)
    {
        // With delay 0 each repeat is posted as soon as the previous run completes. For example,
        // repeat 3 gives a run, count 1 re-posts, a run, count 2 re-posts, a run, count 3 removes
        // it: three runs in total.
        DelayRunnable delayRunnable = new DelayRunnable(params);
        // Both null and "" ids are replaced by the runnable's hashCode, so every posted runnable
        // has a non-null id.
        if (TextUtils.isEmpty(taskId))
        {
            taskId = String.valueOf(delayRunnable.hashCode());
        }
        delayRunnable.setTaskId(taskId);
        delayRunnable.setRepeatTimes(repeat);
        mHandler.postDelayed(delayRunnable, 0);
        addPostedTask(delayRunnable);
        return taskId;
    }

    /**
     * 定时器，重复执行此任务
     * @param repeat 重复执行的次数，必须大于0
     * @param params 任务参数
     * @return 定时任务的ID
     */
    public String postRepeatExecute(int repeat, Object... params)
    {
        return postRepeatExecute(repeat, null, params);
    }

    /**
     * 定时器，重复执行此任务
     * @param repeat 重复执行的次数，必须大于0
     * @return 定时任务的ID
     */
    public String postRepeatExecute(int repeat)
    {
        return postRepeatExecute(repeat, null, new Object[0]);
    }

    /**
     * 定时器，延时并重复执行此任务
     * @param delay 延迟时间，单位为毫秒
     * @param repeat 重复执行次数
     * @param taskId 任务ID
     * @param params 任务参数
     * @return 定时任务的ID
     */
    public String postExecute(int delay, int repeat, String taskId, Object... params)
    {
        DelayRunnable innerRunnable = new DelayRunnable(params);
        taskId = TextUtils.isEmpty(taskId) ? String.valueOf(innerRunnable.hashCode()) : taskId;
        innerRunnable.setTaskId(taskId);
        innerRunnable.setDelay(delay);
        innerRunnable.setRepeatTimes(repeat);
        // Recorded before posting, so cancelTask or pauseTask can find the runnable even before
        // its first run. For example, delay 1000 and repeat 2 run once after 1000 ms and again
        // 1000 ms after that run completes, then remove it.
        addPostedTask(innerRunnable);
        return postExecute(innerRunnable);
    }

    /**
     * 定时器，延时并重复执行此任务
     * @param delay 延迟时间，单位为毫秒
     * @param repeat 重复执行次数
     * @param params 任务参数
     * @return 定时任务的ID
     */
    public String postExecute(int delay, int repeat, Object... params)
    {
        return postExecute(delay, repeat, null, params);
    }

    /**
     * 定时器，延时并重复执行此任务
     * @param delay 延迟时间，单位为毫秒
     * @param repeat 重复执行次数
     * @return 定时任务的ID
     */
    public String postExecute(int delay, int repeat)
    {
        return postExecute(delay, repeat, null, new Object[0]);
    }

    /**
     * 定时器，立即执行一次此任务
     * @param taskId 任务ID
     * @param params 任务参数
     * @return 定时任务的ID
     */
    public String postExecute(String taskId, Object... params)
    {
        // Repeat 0 behaves like repeat 1: the first completion gives count 1 >= 0, so there is
        // exactly one run.
        return postExecute(0, 0, taskId, params);
    }

    /**
     * 定时器，立即执行一次此任务
     * @return 定时任务的ID
     */
    public String postExecute()
    {
        return postExecute(0, 0, null, new Object[0]);
    }

    /**
     * 更新进度条到主线程中运行
     * @param values
     */
    final public void publishProgress(Object... values)
    {
        // May be called from the background thread; the values array itself becomes msg.obj and is
        // cast back to Object[] by the handler.
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_ON_PROGRESS_UPDATE;
        msg.obj = values;
        msg.sendToTarget();
    }

    /**
     * 中断某些任务的执行
     * @param taskIds 任务ID的数组
     */
    public void cancelTask(String... taskIds)
    {
        // Stops and forgets a matching thread and cancels a matching posted runnable so its
        // pending handler callback does nothing. Runs waiting in mWaitedTasks are left for
        // cancelWaitingTask.
        synchronized (LOCK_RUNNING)
        {
            for (String id : taskIds)
            {
                TaskThread thread = getTaskThreadById(id);
                if (thread != null)
                {
                    thread.stopTask();
                    mTaskThreads.remove(thread);
                }
                DelayRunnable runnable = getPostedTask(id);
                if (runnable != null)
                {
                    runnable.cancel();
                    removePostedTask(runnable);
                }
            }
        }
    }

    /**
     * 取消所有的异步任务线程
     */
    public void cancelAllTask()
    {
        // Waiting runs are not touched; cancelAllWaitingTask clears those.
        synchronized (LOCK_RUNNING)
        {
            for (TaskThread thread : mTaskThreads)
            {
                thread.stopTask();
            }
            mTaskThreads.clear();
        }
        clearPostedTask();

    }

    /**
     * 取消所有的任务线程
     * @param isCallOnPostExecute 参数为true时会调用onPostExecute方法，为false时，不调用onPostExecute
     */
    public void cancelAllTask(boolean isCallOnPostExecute)
    {
        // Each AsyncRunnable keeps the given flag, which InnerHandler reads if a completion
        // message for it is still handled after the stop.
        synchronized (LOCK_RUNNING)
        {
            for (TaskThread thread : mTaskThreads)
            {
                thread.stopTask();
                ITaskRunnable taskRunnable = thread.getTaskRunnable();
                if (taskRunnable instanceof AsyncRunnable)
                {
                    AsyncRunnable aRunnable = (AsyncRunnable) taskRunnable;
                    aRunnable.setCallOnPostExecute(isCallOnPostExecute);
                }
            }
            mTaskThreads.clear();
        }
        clearPostedTask();
    }

    /**
     * 中断执行任务
     * @param isCallOnPostExecute 是否调用onPostExecute方法
     * @param taskId 任务ID
     */
    public void cancelTask(boolean isCallOnPostExecute, String taskId)
    {
        synchronized (LOCK_RUNNING)
        {
            TaskThread thread = getTaskThreadById(taskId);
            if (thread != null)
            {
                thread.stopTask();
                mTaskThreads.remove(thread);
                ITaskRunnable taskRunnable = thread.getTaskRunnable();
                if (taskRunnable instanceof AsyncRunnable)
                {
                    AsyncRunnable aRunnable = (AsyncRunnable) taskRunnable;
                    aRunnable.setCallOnPostExecute(isCallOnPostExecute);
                }
            }
        }

        // removePostedTask is reached even when nothing matched; removing null from a
        // ConcurrentLinkedQueue just returns false.
        DelayRunnable runnable = getPostedTask(taskId);
        if (runnable != null)
        {
            runnable.cancel();
        }
        removePostedTask(runnable);
    }

    /**
     * 中断某个等待线程的执行
     * @param taskId 任务ID
     */
    public void cancelWaitingTask(String taskId)
    {
        synchronized (LOCK_WAITING)
        {
            for (AsyncRunnable runnable : mWaitedTasks)
            {
                // The loop breaks right after removal because continuing a for-each over a
                // LinkedList that was just changed throws ConcurrentModificationException. The
                // pool is told to drop its copy of the task as well.
                if (runnable.mTaskId.equals(taskId))
                {
                    ThreadPoolManager.getInstance().cancelWaitingTask(runnable.getTaskId());
                    mWaitedTasks.remove(runnable);
                    break;
                }
            }
        }
    }

    /**
     * 取消所有等待中的任务
     */
    public void cancelAllWaitingTask()
    {
        synchronized (LOCK_WAITING)
        {
            for (AsyncRunnable runnable : mWaitedTasks)
            {
                // Each queued id is withdrawn from the pool before the local list is emptied.
                ThreadPoolManager.getInstance().cancelWaitingTask(runnable.getTaskId());
            }
            mWaitedTasks.clear();
        }
    }

    /**
     * 暂停异步任务的运行
     * @param taskIds 任务ID的数组
     */
    public void pauseTask(String... taskIds)
    {
        // Takes no lock of its own; each lookup locks only while it scans.
        for (String taskId : taskIds)
        {
            TaskThread thread = getTaskThreadById(taskId);
            if (thread != null)
            {
                thread.pauseTask();
            }
            DelayRunnable runnable = getPostedTask(taskId);
            if (runnable != null)
            {
                runnable.pause();
            }
        }
    }

    /**
     * 暂停所有任务的运行
     */
    public void pauseAllTask()
    {
        synchronized (LOCK_RUNNING)
        {
            for (TaskThread thread : mTaskThreads)
            {
                thread.pauseTask();
            }
        }
        pauseAllPostedTask();
    }

    /**
     * 继续运行某些任务的执行
     * @param taskIds 任务ID的数组
     */
    public void continueTask(String... taskIds)
    {
        for (String taskId : taskIds)
        {
            TaskThread thread = getTaskThreadById(taskId);
            if (thread != null)
            {
                thread.continueTask();
            }
            DelayRunnable runnable = getPostedTask(taskId);
            // Resuming re-enters onTaskCompleted, so it can re-post the runnable or end its
            // repeats.
            if (runnable != null && runnable.mIsPause)
            {
                runnable.doContinue();
            }
        }
    }

    /**
     * 所有任务都继续运行
     */
    public void continueAllTask()
    {
        synchronized (LOCK_RUNNING)
        {
            for (TaskThread thread : mTaskThreads)
            {
                thread.continueTask();
            }
        }
        continueAllPostedTask();
    }

    /**
     * 判断任务是否被等待中
     * @param taskId
     * @return
     */
    public boolean isTaskWaiting(String taskId)
    {
        return hasWaitingTask(taskId);
    }

    /**
     * 在启动等待的线程时回调
     */
    @Override
    public void onWaitingTaskStarted(TaskThread thread)
    {
        synchronized (LOCK_WAITING)
        {
            ITaskRunnable taskRunnable = thread.getTaskRunnable();
            // The listener is registered on a shared pool, so only threads whose runnable this
            // instance queued are adopted and moved from waiting to running.
            if (taskRunnable != null && mWaitedTasks.indexOf(taskRunnable) != -1)
            {
                mTaskThreads.add(thread);
                mWaitedTasks.remove(taskRunnable);
            }
        }
    }

    /**
     * 异步线程开始运行时,回调这个方法
     */
    public void onPreExecute()
    {

    }

    /**
     * Runs on a pool thread through AsyncRunnable.onStart; the returned object is stored and
     * passed to onPostExecute on the main thread.
     */
    abstract public Object doInBackground(Object... params);

    public void onProgressUpdate(Object... values)
    {

    };

    public void onPostExecute(String taskId, Object result)
    {

    };

    public void onAsyncThreadPause(final String taskId)
    {

    }

    public void onAsyncThreadInterrupt(final String taskId)
    {

    }

    public void onAsyncThreadContinue(final String taskId)
    {

    }

    /**
     * 返回这个任务的ID
     * @return 字符串
     */
    public String getTaskId()
    {
        // executeById names each pool thread after its task id, so inside doInBackground this
        // gives the current task's id. Called from any other thread, it returns that thread's
        // name.
        return Thread.currentThread().getName();
    }

    public void onTaskWaiting(String taskId, Object... params)
    {

    }

    public void onHasFreeThread()
    {

    }

    public void onWaitingTaskAutoStart(String taskId, Object... mParams)
    {

    }

    /**
     * 执行异步任务
     * @param params 
     * @return 返回这次执行异步任务的ID
     */
    private String execute(String taskId, DelayRunnable delayRunnable, Object... params)
    {
        return executeById(taskId, true, delayRunnable, params);
    }

    /**
     * 执行异步任务
     * @param params
     * @return 返回执行异步任务的ID
     */
    private String executeById(String taskId, boolean isRepeatTaskAllowed, DelayRunnable delayRunnable,
            Object... params)
    {
        // Called on the thread that calls executeById, once per dispatch attempt, even when the
        // run ends up queued or is dropped.
        onPreExecute();
        AsyncRunnable runnable = new AsyncRunnable();
        if (taskId == null)
        {
            taskId = String.valueOf(runnable.hashCode());
        }

        runnable.mDelayRunnable = delayRunnable;
        runnable.mIsRepeatTaskAllowed = isRepeatTaskAllowed;
        runnable.mTaskId = taskId;
        try
        {
            // Both locks are held while the task is handed to the pool and recorded: a thread that
            // ends at once is removed only after it was added, and the waiting list is not changed
            // while another thread walks it. The order, waiting before running, is the one
            // checkWaitingTask and startWaitingTask already take.
            synchronized (LOCK_WAITING)
            {
                synchronized (LOCK_RUNNING)
                {
                    // For example, with mLimit 2 and two tracked threads, a third run skips the
                    // pool and goes to the waiting branch.
                    if (mTaskThreads.size() < mLimit)
                    {
                        if (!isRepeatTaskAllowed)
                        {
                            // Without forcing, a run is published only if no tracked thread and no
                            // pool-waiting task already has this id. Otherwise nothing is queued,
                            // but the id is still returned.
                            if (getTaskThreadById(taskId) == null
                                    && ThreadPoolManager.getInstance().getWaitingTask(taskId) == null)
                            {
                                // A null thread from publishTask means the run did not start now;
                                // it is kept locally with its params for a later restart.
                                TaskThread thread = ThreadPoolManager.getInstance().publishTask(taskId, runnable, params);
                                if (thread != null)
                                {
                                    // The thread name is the key that getTaskThreadById, cancel,
                                    // pause and continue use to find this run.
                                    thread.setName(taskId);
                                    mTaskThreads.add(thread);
                                }
                                else
                                {
                                    runnable.mParams = params;
                                    mWaitedTasks.add(runnable);
                                    onTaskWaiting(taskId, params);
                                }
                            }
                        }
                        else
                        {
                            TaskThread thread = ThreadPoolManager.getInstance().publishTask(taskId, runnable, params);
                            if (thread != null)
                            {
                                thread.setName(taskId);
                                mTaskThreads.add(thread);
                            }
                            else
                            {
                                runnable.mParams = params;
                                mWaitedTasks.add(runnable);
                                onTaskWaiting(taskId, params);
                            }
                        }
                    }
                    else
                    {
                        // With auto-start off, an over-limit run is not stored, so
                        // startWaitingTask and hasWaitingTask cannot find it; only onTaskWaiting
                        // reports it.
                        if (mIsAutoStartWaitingTask)
                        {
                            runnable.mParams = params;
                            mWaitedTasks.add(runnable);
                        }
                        onTaskWaiting(taskId, params);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Exceptions from the pool or the callbacks are printed, and the id is still returned
            // as if the run had been accepted.
            e.printStackTrace();
        }
        return taskId;
    }

    /**
     * 通过ID获取相应的线程
     * @param taskId
     * @return 任务ID对应的线程或者null（此ID对应的任务还没开始运行）
     */
    private TaskThread getTaskThreadById(String taskId)
    {
        synchronized (mTaskThreads)
        {
            for (TaskThread thread : mTaskThreads)
            {
                // Returns the first tracked thread whose name matches; onComplete renames finished
                // threads, so they stop matching their old id.
                if (thread.getName() != null && thread.getName().equals(taskId))
                {
                    return thread;
                }
            }
            return null;
        }

    }

    /**
     * 延时执行异步任务
     * @param delayRunnable 任务参数
     */
    private String postExecute(DelayRunnable delayRunnable)
    {
        // Adds nothing to mPostedTasks; the public postExecute records the runnable before calling
        // this, and a requeued runnable is still recorded from its first post.
        mHandler.postDelayed(delayRunnable, delayRunnable.mDelay);
        return delayRunnable.mTaskId;
    }

    /**
     * Runs on the main thread after each completion and restarts at most one waiting run, the
     * oldest, per completion.
     */
    private void checkWaitingTask()
    {
        synchronized (LOCK_WAITING)
        {
            if (mWaitedTasks.size() > 0 && mIsAutoStartWaitingTask)
            {
                AsyncRunnable runnable = mWaitedTasks.remove(0);
                if (runnable.mDelayRunnable == null)
                {
                    executeById(runnable.mTaskId, runnable.mIsRepeatTaskAllowed,
                            runnable.mDelayRunnable, runnable.mParams);
                }
                else
                {
                    postExecute(runnable.mDelayRunnable);
                }
                onWaitingTaskAutoStart(runnable.mTaskId, runnable.mParams);
            }
            if (!mIsAutoStartWaitingTask)
            {
                onHasFreeThread();
            }
        }
    }

    /**
     * Carries one dispatch through the pool: the id, the forcing flag, params (set only when
     * queued), a link to its DelayRunnable and the result. It also forwards the pool's pause,
     * continue and stop callbacks to the outer hooks.
     */
    private class AsyncRunnable extends ATaskRunnable
    {

        private DelayRunnable mDelayRunnable;

        private String mTaskId;

        private Object mResult;

        private boolean mIsCallOnPostExecute = true;

        private Object[] mParams;
        private boolean mIsRepeatTaskAllowed;

        public AsyncRunnable()
        {
        }

        public boolean isCallOnPostExecute()
        {
            return mIsCallOnPostExecute;
        }

        public void setCallOnPostExecute(boolean callOnPost)
        {
            this.mIsCallOnPostExecute = callOnPost;
        }

        public Object getResult()
        {
            return mResult;
        }

        public String getTaskId()
        {
            return mTaskId;
        }

        public Object[] getParams()
        {
            return mParams;
        }

        @Override
        public Object onStart(Object... params)
        {
            return doInBackground(params);
        }

        @Override
        public void onPause(String threadId)
        {
            super.onPause(threadId);
            onAsyncThreadPause(threadId);
        }

        @Override
        public void onContinue(String threadId)
        {
            super.onContinue(threadId);
            onAsyncThreadContinue(threadId);
        }

        @Override
        public void onStop(String threadId)
        {
            super.onStop(threadId);
            onAsyncThreadInterrupt(threadId);
        }

        @Override
        public void onComplete(Object result, TaskThread thread)
        {
            // The result is stored before the message is sent so the handler can read it from this
            // runnable.
            this.mResult = result;

            synchronized (LOCK_RUNNING)
            {
                mTaskThreads.remove(thread);
            }
            // Renaming the thread to its own hashCode stops a finished or reused pool thread from
            // matching this task id in later lookups.
            thread.setName(String.valueOf(thread.hashCode()));
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_ON_POST_EXECUTE;
            msg.obj = this;
            msg.sendToTarget();
        }
    }

    private class InnerHandler extends Handler
    {

        public InnerHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.what == MSG_ON_PROGRESS_UPDATE)
            {
                onProgressUpdate((Object[]) msg.obj);
            }
            else if (msg.what == MSG_ON_POST_EXECUTE)
            {
                AsyncRunnable runnable = (AsyncRunnable) msg.obj;
                // Cancelling with isCallOnPostExecute false suppresses only onPostExecute. The
                // repeat scheduling and the waiting-task check below still run.
                if (runnable.isCallOnPostExecute())
                {
                    onPostExecute(runnable.getTaskId(), runnable.getResult());
                }
                if (runnable.mDelayRunnable != null)
                {
                    // Lets the DelayRunnable count this round and re-post itself before a waiting
                    // run is started.
                    runnable.mDelayRunnable.onTaskCompleted();
                }
                checkWaitingTask();
            }
        }

    }

    /**
     * 定时执行异步任务<br>
     * <b>注意：每一个任务都必须以递归的形式传递才能实现定时功能</b>
     * @see #executeById(String, boolean, Object...)
     */
    private class DelayRunnable implements Runnable
    {

        private String mTaskId;
        private Object[] mParams;

        private int mDelay;
        private boolean mIsCancel;

        private boolean mIsPause;

        /**
         * mRepeatCount counts completed rounds; mDelay is both the first delay and the gap after
         * each completed round.
         */
        private int mRepeatCount;

        /**
         * 设置重复某个定时任务的次数
         */
        private int mRepeatTimes;

        public DelayRunnable(Object... params)
        {
            this.mParams = params;
        }

        public DelayRunnable(String taskId, Object... params)
        {
            this.mTaskId = taskId;
            this.mParams = params;
        }

        public void setTaskId(String taskId)
        {
            this.mTaskId = taskId;
        }

        public void setDelay(int delay)
        {
            this.mDelay = delay;
        }

        public void setRepeatTimes(int repeat)
        {
            this.mRepeatTimes = repeat;
        }

        public void cancel()
        {
            this.mIsCancel = true;
        }

        @Override
        public void run()
        {
            // Cancelling does not remove callbacks already posted to the handler, so this check
            // turns them into no-ops.
            if (mIsCancel)
            {
                return;
            }
            // Goes through executeById with forcing on and this runnable attached, so the
            // completion message calls onTaskCompleted on it.
            execute(mTaskId, DelayRunnable.this, mParams);
        }

        public void onTaskCompleted()
        {
            // A paused or cancelled runnable ends the chain here by not re-posting, and this
            // completion is not counted.
            if (mIsPause || mIsCancel)
            {
                return;
            }
            // The count is raised before the comparison: with mRepeatTimes 2, the first completion
            // gives 1 and re-posts, the second gives 2 and removes the runnable.
            if (++mRepeatCount >= mRepeatTimes)
            {
                removePostedTask(this);
                return;
            }

            // The same runnable is re-posted, so the next run starts the cycle again with its
            // stored params.
            mHandler.postDelayed(this, mDelay);
        }

        public void pause()
        {
            if (mIsPause)
            {
                return;
            }
            mIsPause = true;
        }

        public void doContinue()
        {
            if (mIsPause)
            {
                //索性将这个定时任务再次执行一遍
                mIsPause = false;
                // Resuming counts as a completed round. For example, with mRepeatTimes 3: run one
                // completes and the count becomes 1, pause comes during run two, and run two's
                // completion is skipped. Continue then raises the count to 2 and re-posts, and run
                // three makes it 3, so there are still three runs.
                onTaskCompleted();
            }
        }

    }
}
