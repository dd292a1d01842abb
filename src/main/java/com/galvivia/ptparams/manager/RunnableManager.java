/*
 * Process-wide fixed pool of ten worker threads. A holder class creates the single instance on the
 * first getInstance call. submit queues a job and returns at once, so its log line is written
 * right after queueing, not after the job ends. After close, the pool stops accepting jobs, and a
 * later execute throws RejectedExecutionException.
 */
package com.galvivia.ptparams.manager;

import com.galvivia.ptparams.util.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RunnableManager {
    private static final String TAG = RunnableManager.class.getSimpleName();
    private static final int THREADPOOL_SIZE = 10;
    private ExecutorService executorService;

    private RunnableManager() {
        executorService = Executors.newFixedThreadPool(THREADPOOL_SIZE);
    }

    public static RunnableManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    public void submit(Runnable job, String description) {
        executorService.execute(job);
        LogUtil.i(TAG, "Complete executing job: " + description);
    }

    public void submit(Runnable job) {
        submit(job, job.toString());
    }

    public void close() {
        if (executorService != null) {
            executorService.shutdown();
        }
    }

    private static class SingletonHelper {
        private static final RunnableManager INSTANCE = new RunnableManager();
    }

}
