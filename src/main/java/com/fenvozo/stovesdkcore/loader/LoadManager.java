package com.fenvozo.stovesdkcore.loader;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Starts LoadTasks on the AsyncTask thread pool (onTask runs there, the listener is called on the
 * main thread) and keeps the unfinished ones so that cancel() can stop them.
 */
public class LoadManager {

    /**
     * Access is guarded by the list's own monitor. Finished tasks stay listed until the next
     * startLoad or cancel.
     */
    private static final List<LoadTask<?>> tasks = new ArrayList<>();

    public static void startLoad(LoadTask<?> task) {
        synchronized (tasks) {
            // Finished tasks are pruned on every start, so the list does not grow with each load.
            Iterator<LoadTask<?>> iterator = tasks.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getStatus() == AsyncTask.Status.FINISHED) {
                    iterator.remove();
                }
            }
            tasks.add(task);
        }
        // The task is listed before it runs, so cancel() can reach it. It is executed outside the
        // lock.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Cancels every started task that has not finished yet.
     */
    public static void cancel() {
        synchronized (tasks) {
            for (LoadTask<?> task : tasks) {
                if (task.getStatus() != AsyncTask.Status.FINISHED) {
                    // Passing true lets AsyncTask interrupt a running onTask.
                    task.cancel(true);
                }
            }
            // Cancelled tasks are dropped at once, even if they are still winding down.
            tasks.clear();
        }
    }
}
