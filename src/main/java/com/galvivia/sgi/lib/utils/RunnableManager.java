/*
 * Shares one pool of ten worker threads for background jobs. The pool is created once, and
 * thread-safely, when getInstance first loads the holder class.
 */
package com.galvivia.sgi.lib.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RunnableManager {

    private static class SingletonHelper{
        private static final RunnableManager INSTANCE = new RunnableManager();
    }
    private static final String TAG = RunnableManager.class.getSimpleName();

    private ExecutorService executorService;
    private static final int THREADPOOL_SIZE = 10;

    private RunnableManager() {
        executorService = Executors.newFixedThreadPool(THREADPOOL_SIZE);
    }

    public static RunnableManager getInstance() {
        return SingletonHelper.INSTANCE;
    }
    public void submit(Runnable job, String desc) {
        // execute only queues the job, so this line logs before the job has run.
        executorService.execute(job);
        SGILog.debug(TAG, "Complete executing job: " + desc);
    }

    public void submit(Runnable job) {
        submit(job, job.toString());
    }

    /**
     * Queued jobs still finish, but later submits are rejected and the singleton is never rebuilt.
     */
    public void close() {
        if (executorService != null) {
            executorService.shutdown();
        }
    }
}
