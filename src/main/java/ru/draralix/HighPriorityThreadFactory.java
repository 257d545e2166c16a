package ru.draralix;

import java.util.concurrent.ThreadFactory;

/**
 * Threads for the audio tasks, at the highest Java priority.
 */
public class HighPriorityThreadFactory implements ThreadFactory {
  @Override
  public Thread newThread(Runnable runnable) {
    Thread thread = new Thread(runnable);
    thread.setPriority(Thread.MAX_PRIORITY);
    return thread;
  }
}
