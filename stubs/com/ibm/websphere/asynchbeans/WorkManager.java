/*
 * Stand-in for WebSphere's asynchronous beans WorkManager; the application server itself is not
 * rebuilt. Each Work runs on a thread of its own.
 */
package com.ibm.websphere.asynchbeans;

import java.util.ArrayList;
import java.util.Iterator;

public class WorkManager {

  public WorkItem startWork(Work work, boolean daemon) throws WorkException {
    Thread thread = new Thread(work, "WorkManager-" + work.getClass().getName());
    thread.setDaemon(daemon);
    try {
      thread.start();
    } catch (RuntimeException e) {
      throw new WorkException("Work could not be started", e);
    }
    return new WorkItem(thread);
  }

  /**
   * Waits at most timeoutMillis for the work of all items (joinAll) or of any item to end, and
   * tells whether it ended.
   */
  public boolean join(ArrayList workItems, boolean joinAll, int timeoutMillis) {
    long deadline = System.currentTimeMillis() + timeoutMillis;
    while (true) {
      int ended = 0;
      for (Iterator it = workItems.iterator(); it.hasNext();) {
        if (!((WorkItem) it.next()).thread.isAlive()) {
          ended++;
        }
      }
      if (joinAll ? ended == workItems.size() : ended > 0) {
        return true;
      }
      if (System.currentTimeMillis() >= deadline) {
        return false;
      }
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        return false;
      }
    }
  }
}
