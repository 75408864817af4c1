/*
 * Stand-in for WebSphere's WSSecurityException; the application server itself is not rebuilt.
 */
package com.ibm.websphere.security;

public class WSSecurityException extends Exception {

  private static final long serialVersionUID = 1L;
}
