/*
 * Stand-in for WebSphere's WSSubject; the application server itself is not rebuilt. The caller is
 * a Subject without principals, and actions run as the given Subject.
 */
package com.ibm.websphere.security.auth;

import com.ibm.websphere.security.WSSecurityException;

import java.security.PrivilegedAction;

import javax.security.auth.Subject;

public class WSSubject {

  public static Subject getCallerSubject() throws WSSecurityException {
    return new Subject();
  }

  public static Object doAs(Subject subject, PrivilegedAction action) {
    return Subject.doAs(subject, action);
  }
}
