/*
 * Stand-in for WebSphere's naming service; the application server itself is not rebuilt. Chosen
 * with java.naming.factory.initial, its contexts share one in-memory map from names to objects,
 * where whoever plays the server binds the DataSource and the WorkManager, as an administrator
 * would. Contexts answer bind, rebind and lookup.
 */
package com.ibm.websphere.naming;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class WsnInitialContextFactory implements InitialContextFactory {

  private static final Map<String, Object> BINDINGS = new ConcurrentHashMap<String, Object>();

  public Context getInitialContext(Hashtable<?, ?> environment) {
    return (Context) Proxy.newProxyInstance(WsnInitialContextFactory.class.getClassLoader(),
        new Class[] {Context.class}, new InvocationHandler() {
          public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
            String name = args == null ? null : String.valueOf(args[0]);
            String operation = method.getName();
            if (operation.equals("lookup")) {
              Object bound = BINDINGS.get(name);
              if (bound == null) {
                throw new NameNotFoundException(name);
              }
              return bound;
            } else if (operation.equals("bind")) {
              if (BINDINGS.putIfAbsent(name, args[1]) != null) {
                throw new NameAlreadyBoundException(name);
              }
            } else if (operation.equals("rebind")) {
              BINDINGS.put(name, args[1]);
            } else {
              throw new OperationNotSupportedException(operation);
            }
            return null;
          }
        });
  }
}
