/*
 * Keeps per-context debugging state for log handling: a bounded list of recent elements, a nesting
 * counter that never drops below zero, and two lazily created stacks for method information and
 * start times. pushTime and popTime bracket a timed section, and popTime stores the elapsed
 * milliseconds in lastDuration. pushTime and clear reset lastDuration to -1, and unsetLastDuration
 * sets it to null. Reading the method stack when nothing was pushed yields a shared empty
 * placeholder instead of failing.
 */
package com.beltefen.iap.logging.handler;

import java.util.List;
import java.util.Stack;
import java.util.Vector;
import java.util.logging.LogRecord;

class DebugStack {
   
   private int maxSize;
   private boolean enabled;
   private int nestingLevel;
   private Vector elements;
   private Stack timings;
   private Stack methodInformations;
   private Long lastDuration;

   
   DebugStack(final int maxSize) {
      this.maxSize = maxSize;
      this.elements = new Vector(30);
   }
   
   boolean isEnabled() {
      // A non-positive maxSize disables the stack whatever the flag says, matching addElement,
      // which then stores nothing.
      return this.enabled && this.maxSize > 0;
   }
   
   void setEnabled(final boolean enabled) {
      this.enabled = enabled;
   }
   
   void addElement(final Object element) {
      if (this.maxSize <= 0) {
         return;
      }
      
      // Oldest entries are dropped first: with maxSize 3 holding a, b, c, adding d removes a,
      // leaving b, c, d.
      if (this.elements.size() >= this.maxSize) {
         this.elements.remove(0);
      }
      this.elements.add(element);     
   }
   
   void removeLast() {
      // Precondition: at least one element; on an empty vector the index is -1 and Vector.remove
      // throws.
      this.elements.remove(this.elements.size() - 1);
   }

   List getElements() {
      return this.elements;
   }
   
   void clear() {
      this.lastDuration = -1L;
      this.nestingLevel = 0;
      this.timings = null;
      this.methodInformations = null;
      this.elements.removeAllElements();
   }
   
   int getNestingLevel() {
      return this.nestingLevel;
   }
   
   void incrementNestingLevel() {
      this.nestingLevel++;
   }

   void decrementNestingLevel() {
      if (this.nestingLevel > 0) {
         this.nestingLevel--;
      }
   }
   
   Long getLastDuration() {
      return this.lastDuration;
   }

   void unsetLastDuration() {
      this.lastDuration = null;      
   }
   
   void pushMethodInformation(final MethodInformation methodInfo) {
      if (this.methodInformations == null) {
         this.methodInformations = new Stack();
      }
      this.methodInformations.push(methodInfo);
   }

   MethodInformation popMethodInformation() {
      if (this.methodInformations == null || this.methodInformations.size() == 0) {
         // EMPTY stands in for a missing entry, so callers never receive null from this stack.
         return MethodInformation.EMPTY;
      }
      return (MethodInformation)this.methodInformations.pop();
   }

   MethodInformation getMethodInformation() {
      if (this.methodInformations == null || this.methodInformations.size() == 0) {
         return MethodInformation.EMPTY;
      }
      return (MethodInformation)this.methodInformations.lastElement();
   }
   
   void pushTime() {
      if (this.timings == null) {
         this.timings = new Stack();
      }
      this.timings.push(System.currentTimeMillis());
      this.lastDuration = -1L;
   }

   Long popTime() {
      if (this.timings == null) {
         return null;
      } 
      
      Long lastTime;
      // A stack that exists but is empty uses the current time as the start, giving a duration of
      // about 0 ms.
      if (this.timings.size() > 0) {
         lastTime = (Long)this.timings.pop();
      } else {
         lastTime = System.currentTimeMillis();
      }
      final long duration = System.currentTimeMillis() - lastTime.longValue();
      this.lastDuration = duration;
      // Returns the start time, not the duration: a start of 1000 read at 1250 returns 1000 and
      // leaves 250 in lastDuration.
      return lastTime;
   }

   
   
   static class MethodInformation {

      static final MethodInformation EMPTY = new MethodInformation("", "");
      private String className;
      private String methodName;
      
      MethodInformation(final LogRecord record) {
         this(record.getSourceClassName(), record.getSourceMethodName());
      }
      
      MethodInformation(final String className, final String methodName) {
         this.className = className;
         this.methodName = methodName;
      }
      
      String getClassName() {
         return this.className;
      }
      
      String getMethodName() {
         return this.methodName;
      }
   }
}
