package com.alipay.apmobilesecuritysdk.f;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Queue of background tasks: addTask queues a task from any thread and starts a TaskDrainer on a
 * new thread when none runs; the drainer runs the tasks in order and then marks the queue drained.
 */
public final class TaskCache {
    final List<Runnable> tasks = Collections.synchronizedList(new ArrayList<Runnable>());
    private boolean draining;

    public synchronized void addTask(Runnable task) {
        tasks.add(task);
        startDrainer();
    }

    static void onQueueDrained(TaskCache cache) {
        synchronized (cache) {
            cache.draining = false;
            // A task queued after the drainer found the queue empty has not been run yet.
            if (!cache.tasks.isEmpty()) {
                cache.startDrainer();
            }
        }
    }

    private void startDrainer() {
        if (!draining) {
            draining = true;
            new Thread(new TaskDrainer(this), "TaskDrainer").start();
        }
    }
}
