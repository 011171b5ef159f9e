/*
 * Runs BackgroundTask instances on a thread pool with three core threads and at most five, where
 * every idle thread, core ones included, ends after three seconds.
 */
package com.valbedor.mobilepayment.other;

import android.content.Context;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 任务执行器，作异步处理使用
 */
public class TaskExecutor {
    protected Context context;

    private ThreadPoolExecutor executor;

    private BlockingQueue taskQueue = new PriorityBlockingQueue(QUEUE_CAPACITY);

    // 初始线程数
    private static final int CORE_COUNT = 3;

    // 最大线程数
    private static final int MAX_COUNT = 5;

    private static final int QUEUE_CAPACITY = 5;

    public TaskExecutor(Context context) {
        executor = new ThreadPoolExecutor(CORE_COUNT, MAX_COUNT, 3L,
                TimeUnit.SECONDS, taskQueue, new ThreadPoolExecutor.DiscardOldestPolicy());
        // 每次请求都新建执行器，空闲线程超时后退出
        executor.allowCoreThreadTimeOut(true);
        this.context = context;
    }

    /**
     * execute calls the task's run, so results and errors reach only the task's listener, never
     * the caller of submit.
     */
    public void submit(BackgroundTask task) {
        executor.execute(task);
    }
}
