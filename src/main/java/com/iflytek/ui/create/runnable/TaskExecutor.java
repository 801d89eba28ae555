package com.iflytek.ui.create.runnable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the audio tasks of the create screens one after the other on one background thread, so a
 * voice change finishes before the encoding that uses it.
 */
public class TaskExecutor {

    private static TaskExecutor sInstance;

    private final ExecutorService mExecutor;
    private final List<Runnable> mTasks = new ArrayList<Runnable>();

    private TaskExecutor() {
        mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "AudioTask");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static synchronized TaskExecutor getInstance() {
        if (sInstance == null) {
            sInstance = new TaskExecutor();
        }
        return sInstance;
    }

    /**
     * Queues the task; an AudioTask is remembered until it has run so that cancelAll can stop it.
     */
    public void execute(final Runnable task) {
        synchronized (mTasks) {
            mTasks.add(task);
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    synchronized (mTasks) {
                        mTasks.remove(task);
                    }
                }
            }
        });
    }

    public void submit(Runnable task) {
        execute(task);
    }

    /**
     * Cancels every queued or running AudioTask: a queued one then does nothing, a running one
     * stops at its next check and reports nothing.
     */
    public void cancelAll() {
        synchronized (mTasks) {
            for (Runnable task : mTasks) {
                if (task instanceof AudioTask) {
                    ((AudioTask) task).cancel();
                }
            }
            mTasks.clear();
        }
    }
}
