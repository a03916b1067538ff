/*
 * Shares one static thread pool, null until some code assigns it.
 */
package com.android.library.http.executor;

import java.util.concurrent.ThreadPoolExecutor;

public final class ExecutorHolder {

	public static ThreadPoolExecutor executor;
}
