/*
 * Stand-in for WebSphere's asynchronous beans WorkItem; the application server itself is not
 * rebuilt. It is the thread that runs one Work.
 */
package com.ibm.websphere.asynchbeans;

public class WorkItem {

  final Thread thread;

  WorkItem(Thread thread) {
    this.thread = thread;
  }
}
