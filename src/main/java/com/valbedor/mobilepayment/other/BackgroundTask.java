/*
 * Base for work that can run on a thread pool: run delegates to call, which reports onStart,
 * executes work and then reports onResult to the optional TaskListener. If anything on that path
 * throws, the listener gets onComplete with the throwable instead and call returns null.
 */
package com.valbedor.mobilepayment.other;

import java.util.concurrent.Callable;

/**
 * 可在线程池中执行的任务
 */
public abstract class BackgroundTask implements Runnable, Callable {

    /** 任务回调监听 */
    protected TaskListener listener;

    public boolean silent;

    /**
     * 标记是否直接执行任务
     */
    public static boolean runDirectly = true;

    public BackgroundTask(TaskListener listener) {
        super();
        this.listener = listener;
    }

    /**
     * 执行任务
     *
     * @return 任务结果
     * @throws Exception
     */
    public abstract Object work() throws Exception;

    @Override
    public void run() {
        try {
            call();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object call() throws Exception {
        Object result = null;
        try {
            if (listener != null) {
                listener.onStart(this);
            }

            // runDirectly is static, so one change applies to every task that has not yet reached
            // this check; when it is false, work is skipped and onComplete receives a null
            // throwable.
            if (runDirectly) {
                result = work();
            } else {
                listener.onComplete(this, runDirectly, silent, null);
            }
        } catch (Throwable e) {

            if (listener != null) {
                listener.onComplete(this, runDirectly, silent, e);
            }

            return null;
        }
        if (listener != null && runDirectly) {
            listener.onResult(this, result);
        }
        return result;
    }
}
