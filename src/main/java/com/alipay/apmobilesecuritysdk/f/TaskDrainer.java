/*
 * Drains a cache's task list on the calling thread, oldest first, and tells the cache when
 * draining stops.
 */
package com.alipay.apmobilesecuritysdk.f;

import android.os.Process;

final class TaskDrainer implements Runnable {
    final TaskCache owner;

    TaskDrainer(TaskCache taskCache) {
        owner = taskCache;
    }

    @Override
    public final void run() {
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
            // Run queued tasks in order until the queue is empty
            while (!owner.tasks.isEmpty()) {
                // The head is read before it is removed, so tasks run in insertion order and null
                // entries are dropped.
                Runnable runnable = owner.tasks.get(0);
                owner.tasks.remove(0);
                if (runnable != null) {
                    runnable.run();
                }
            }
        } catch (Exception e) {
        } finally {
            // Runs even when a task throws, which ends the loop and leaves later tasks queued.
            TaskCache.onQueueDrained(owner);
        }
    }
}
