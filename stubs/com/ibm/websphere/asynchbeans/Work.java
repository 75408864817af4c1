/*
 * Stand-in for WebSphere's asynchronous beans Work; the application server itself is not rebuilt.
 */
package com.ibm.websphere.asynchbeans;

public interface Work extends Runnable {

  /** Asks the work to end. */
  void release();
}
