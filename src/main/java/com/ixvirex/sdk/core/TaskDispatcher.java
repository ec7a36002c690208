package com.ixvirex.sdk.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Named dispatchers, each running its tasks in order on a thread of its own.
 */
public class TaskDispatcher
{
    private static final Map<String, TaskDispatcher> dispatchers = new HashMap<>();

    private final HandlerThread thread;
    private final Handler handler;

    private TaskDispatcher(String name) {
        thread = new HandlerThread(name);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * The dispatcher of that name, started anew if its thread has ended.
     */
    public static synchronized TaskDispatcher getDispatcher(String name) {
        TaskDispatcher disp = dispatchers.get(name);
        if (disp == null || !disp.thread.isAlive()) {
            disp = new TaskDispatcher(name);
            dispatchers.put(name, disp);
        }
        return disp;
    }

    public boolean enqueueTask(Runnable task) {
        return handler.post(task);
    }

    /**
     * Runs task after delayMs under taskName. While a task of that name is still waiting, the
     * new one is not queued; true means a task of that name is waiting.
     */
    public boolean enqueueTask(Runnable task, String taskName, int delayMs) {
        String token = taskName.intern();
        synchronized (this) {
            if (handler.hasMessages(0, token)) {
                return true;
            }
            return handler.postAtTime(task, token, SystemClock.uptimeMillis() + delayMs);
        }
    }
}
