/*
 * Checks that tasks handed to TaskCache run in the order they were added and all on one thread
 * other than the test's, even when added from other threads, and that a task which throws does not
 * stop the task after it.
 */
package com.alipay.apmobilesecuritysdk.f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskCacheTest {

    @Test
    public void tasksRunInOrderOnOneBackgroundThreadAndAThrowingTaskEndsOnlyItsDrain() throws Exception {
        TaskCache cache = new TaskCache();
        List<String> ran = new CopyOnWriteArrayList<>();
        List<Thread> threads = new CopyOnWriteArrayList<>();
        CountDownLatch gate = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(4);
        // The first task blocks on gate, so the next three are added while it is still running and
        // have to wait behind it.
        cache.addTask(() -> {
            await(gate);
            threads.add(Thread.currentThread());
            ran.add("first");
            done.countDown();
        });
        // Each adding thread is joined before the next one starts, so the adding order is fixed as
        // task2, task3, task4.
        for (int i = 2; i <= 4; i++) {
            String name = "task" + i;
            Thread from = new Thread(() -> cache.addTask(() -> {
                threads.add(Thread.currentThread());
                ran.add(name);
                done.countDown();
            }));
            from.start();
            from.join();
        }
        gate.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("[first, task2, task3, task4]", ran.toString());
        // One distinct thread across all four entries means every task ran on the same worker.
        assertEquals(1, threads.stream().distinct().count());
        assertNotSame(Thread.currentThread(), threads.get(0));

        CountDownLatch after = new CountDownLatch(1);
        // If the task after the throwing one still counts down within five seconds, the throw did
        // not stop the work.
        cache.addTask(() -> {
            throw new IllegalStateException("task fails");
        });
        cache.addTask(after::countDown);
        assertTrue(after.await(5, TimeUnit.SECONDS));
    }

    /**
     * Wraps the checked InterruptedException, since the task lambdas cannot throw it.
     */
    private static void await(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
