/*
 * Process-wide singleton, created on first use, that hands background tasks to one cached thread
 * pool.
 */
package io.influx.library.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池工具类，后台任务统一交给这里执行
 */
public class ThreadPoolUtils {

	private static volatile ThreadPoolUtils instance = null;// 单例工具类

	private ExecutorService executorService;

	private ThreadPoolUtils() {
		// A cached pool starts threads as tasks need them and reuses idle ones, with no upper
		// limit on their number.
		executorService = Executors.newCachedThreadPool();
	}

	/**
	 * Synchronized so concurrent first calls still create only one instance.
	 */
	public synchronized static ThreadPoolUtils getInstance() {
		if (instance == null) {
			instance = new ThreadPoolUtils();
		}
		return instance;
	}

	/**
	 * 在线程池中执行任务
	 */
	public void execute(Runnable runnable) {
		executorService.execute(runnable);
	}
}
