/*
 * Stand-in for WebSphere's WSSubject; the application server itself is not rebuilt. The caller is
 * the Subject the current thread runs as, and null where it runs as none (as with security
 * disabled); actions run as the given Subject.
 */
package com.ibm.websphere.security.auth;

import com.ibm.websphere.security.WSSecurityException;

import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.security.auth.Subject;

public class WSSubject {

  public static Subject getCallerSubject() throws WSSecurityException {
    return Subject.getSubject(AccessController.getContext());
  }

  public static Object doAs(Subject subject, PrivilegedAction action) {
    return Subject.doAs(subject, action);
  }
}
