package com.valbedor.mobilepayment.other;

/**
 * 任务处理监听
 */
public interface TaskListener {

	/**
	 * <p>
	 * 任务启动时，调用此方法
	 * <p>
	 * 
	 * @param task
	 *            处理实例
	 */
	void onStart(BackgroundTask task);

	/**
	 * task 的执行结果
	 * 
	 * @param task
	 * @param result
	 */
	void onResult(BackgroundTask task, Object result);

	/**
	 * 任务出错或不直接执行时回调
	 * 
	 * @param task
	 * @param runDirectly
	 *            是否直接执行任务
	 * @param silent
	 * @param e
	 *            出错时的异常，否则为null
	 */
	void onComplete(BackgroundTask task, boolean runDirectly, boolean silent,
			Throwable e);
}
