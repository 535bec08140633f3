/*
 * Stand-in for the platform's thread pools: a one-off task runs on a new thread of that name.
 */
package kd.bos.threads;

public class ThreadPools {

    public static void executeOnce(String name, Runnable task) {
        new Thread(task, name).start();
    }
}
