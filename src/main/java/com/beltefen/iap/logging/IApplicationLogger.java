/*
 * Extends IapLogger with a logger name that can be read and changed.
 */
package com.beltefen.iap.logging;

public interface IApplicationLogger extends IapLogger {
    public String getName();
    public void setName(String name);        
}
