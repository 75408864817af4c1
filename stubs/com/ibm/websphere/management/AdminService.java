/*
 * Stand-in for WebSphere's AdminService; the application server itself is not rebuilt. It works on
 * an in-JVM MBeanServer whose default domain is WebSphere, holding the process's Server MBean and
 * TraceService MBean. startCompleted() plays the server finishing its start.
 */
package com.ibm.websphere.management;

import java.util.Iterator;
import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.JMException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;

public class AdminService {

  private final String cellName;

  private final String nodeName;

  private final String processName;

  private final MBeanServer mbeanServer = MBeanServerFactory.newMBeanServer("WebSphere");

  private final Server server = new Server();

  private final ObjectName serverName;

  AdminService(String cellName, String nodeName, String processName) {
    this.cellName = cellName;
    this.nodeName = nodeName;
    this.processName = processName;
    try {
      serverName = new ObjectName("WebSphere:type=Server,process=" + processName);
      mbeanServer.registerMBean(server, serverName);
      mbeanServer.registerMBean(new TraceService(), new ObjectName("WebSphere:type=TraceService,process=" + processName));
    } catch (JMException e) {
      throw new IllegalStateException(e);
    }
  }

  public String getCellName() {
    return cellName;
  }

  public String getNodeName() {
    return nodeName;
  }

  public String getProcessName() {
    return processName;
  }

  public Set queryNames(ObjectName name, QueryExp query) {
    return mbeanServer.queryNames(name, query);
  }

  public Object invoke(ObjectName name, String operation, Object[] params, String[] signature)
      throws InstanceNotFoundException, MBeanException, ReflectionException {
    return mbeanServer.invoke(name, operation, params, signature);
  }

  public Object getAttribute(ObjectName name, String attribute) throws JMException {
    return mbeanServer.getAttribute(name, attribute);
  }

  /** Adds the listener to each MBean that the pattern names. */
  public void addNotificationListenerExtended(ObjectName pattern, NotificationListener listener,
      NotificationFilter filter, Object handback) {
    for (Iterator it = mbeanServer.queryNames(pattern, null).iterator(); it.hasNext();) {
      try {
        mbeanServer.addNotificationListener((ObjectName) it.next(), listener, filter, handback);
      } catch (InstanceNotFoundException e) {
        // unregistered in the meantime
      }
    }
  }

  /** The server has finished its start: its Server MBean sends j2ee.state.running. */
  public void startCompleted() {
    server.sendNotification(new Notification("j2ee.state.running", serverName, 1));
  }

  public interface ServerMBean {
  }

  public static class Server extends NotificationBroadcasterSupport implements ServerMBean {
  }

  public interface TraceServiceMBean {
    String getTraceSpecification();

    void appendTraceString(String traceString);
  }

  /** Keeps the trace specification, the appended strings joined with ':'. */
  public static class TraceService implements TraceServiceMBean {
    private String traceSpecification = "*=info";

    public synchronized String getTraceSpecification() {
      return traceSpecification;
    }

    public synchronized void appendTraceString(String traceString) {
      traceSpecification = traceSpecification + ':' + traceString;
    }
  }
}
