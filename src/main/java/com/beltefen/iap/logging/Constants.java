package com.beltefen.iap.logging;

/**
 * The logging framework defines constants interface for:
 * <ul>
 * <li> keys of entries in the thread context of the logging framework.
 * </ul>
 * <br>
 * If you want to use the keys defined here you have to use the constant defined
 * here.<br>
 * 
 */
public interface Constants {

  /**
   * this entry contains a correlation ID
   */
  public final static String CUSTOM_CORRELATION_ID = "CUSTOM_CORRELATION_ID";

  /**
   * this entry contains user information
   */
  public final static String CUSTOM_USERINFO = "CUSTOM_USERINFO";

}
