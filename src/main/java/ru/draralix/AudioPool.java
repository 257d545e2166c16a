/*
 * Lazily created singleton that runs submitted audio tasks on a fixed pool of 16 threads made by
 * HighPriorityThreadFactory.
 */
package ru.draralix;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AudioPool {
  private static AudioPool sharedInstance = null;
  private ExecutorService pool = Executors.newFixedThreadPool(16, new HighPriorityThreadFactory());
  public static AudioPool getSharedInstance() {
    if (sharedInstance==null) {
      sharedInstance = new AudioPool();
    }
    return sharedInstance;
  }
  private AudioPool() {

  }
  public void submit(Runnable audioRunnable) {
    // The returned Future is discarded, so an exception thrown by a task never reaches the caller.
    pool.submit(audioRunnable);
  }
}
