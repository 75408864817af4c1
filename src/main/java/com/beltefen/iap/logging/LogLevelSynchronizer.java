package com.beltefen.iap.logging;

import com.beltefen.iap.logging.internal.RuntimeInfo;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.security.WSSecurityException;
import com.ibm.websphere.security.auth.WSSubject;

import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.NotificationFilterSupport;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.security.auth.Subject;

/**
 * This class is responsible for modifying WebSphere's TraceSpecification 
 * through MBean to reflect LogLevel changes made using standard JDK calls.
 * It is a Singleton that must be obtained through the 
 * getInstance() method.
 */
class LogLevelSynchronizer
{
	// logger
	private static Logger logger = Logger.getLogger("com.ixtatia.iap.logging");

	private static volatile LogLevelSynchronizer instance = null;
	private static List levelInfoList = new ArrayList();
	private volatile boolean serverStarted;
	private AppendTraceStringAction action;
	private Subject subject;

	/**
	 * Builds the instance on the first call and returns it on every later call. Listener
	 * registration happens in the constructor, so it only runs when an instance is built.
	 */
	static synchronized LogLevelSynchronizer getInstance()
	{
		if (instance == null) {
			instance = new LogLevelSynchronizer();
		}
		return instance;
	}

	private LogLevelSynchronizer()
	{
		// Outside WebSphere no listener is registered and setLevel ignores every call, so nothing
		// is queued either.
		if (RuntimeInfo.getInstance().isRunningInWAS()) {
			registerListener(getAdminService());
		}
	}

	private void registerListener(AdminService adminService)
	{
		// register on the Server MBean with ObjectName "*:type=Server,process={server},*"
		String objectNameString = "*:type=Server,process=" + adminService.getProcessName() + ",*";
		logger.log(IapLevel.FINE, "LGG1705|Registering NotificationListener on {0}", objectNameString);
		
		// register Notification Listener
		NotificationFilterSupport filter = new NotificationFilterSupport();
		// J2EE State can be: "j2ee.state.starting", "j2ee.state.running", "j2ee.state.stopping", "j2ee.state.stopped", ...
		filter.enableType("j2ee.state.running");
		// Only "j2ee.state.running" notifications reach the listener. If the name is malformed, no
		// listener is registered and serverStarted stays false, so later levels are only queued.
		try {
			ObjectName target = new ObjectName(objectNameString);
			adminService.addNotificationListenerExtended(target, new ServerStartListener(), filter, null);
			logger.log(IapLevel.FINE, "LGG1706|Successfully registered NotificationListener on {0}", objectNameString);
		}
		catch (MalformedObjectNameException e) {
			// ignored, no listener is registered
		}
	}

	synchronized void setLevel(String loggerName, String level)
	{
		if (RuntimeInfo.getInstance().isRunningInWAS()) {
			// Until the server reports running, levels are only stored. ServerStartListener
			// replays them in call order on the first running notification.
			if (serverStarted) {
				// if boolean serverStarted==true, 
				// then the server has started and we can apply the level on the TraceService MBean
				setLevelOnTraceService(loggerName, level);
			}
			else {
				// otherwise we store the level in an ArrayList
				levelInfoList.add(new LevelInfo(loggerName, level));
			}
		}
	}

	private void setLevelOnTraceService(String loggerName, String level)
	{
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Applying level on traceService, logger={0}, level={1}", new Object[] {loggerName, level});
		}
		// add trace specification using 
		// appendTraceString(String traceStateSpec) on TraceService-MBean
		if (loggerName != null && level != null) {
			// Covers the logger itself and every name below it, both at the lower-cased level. For
			// logger "com.a" and level "FINE" this gives "com.a.*=fine:com.a=fine". A null name or
			// level is skipped without a message.
			String traceString = loggerName + ".*=" + level.toLowerCase() + ':' + loggerName + '=' + level.toLowerCase();
			logger.log(Level.FINE, "TraceString constructed: {0}", traceString);
			// append trace string
			appendTraceString(traceString);
		}
	}

	private void appendTraceString(String traceString)
	{
		// The action is built once and reused, and its trace string is overwritten before each
		// call. If TraceService is not found nothing is cached, so the next call queries again and
		// this string is dropped.
		if (action == null) {
			AdminService adminService = getAdminService();
			ObjectName traceService = getTraceService(adminService);
			if (traceService == null) {
				logger.log(IapLevel.WARNING, "LGG1700|TraceService MBean not found");
				return;
			}
			action = new AppendTraceStringAction(adminService, traceService);
		}
		action.setTraceString(traceString);
		logger.log(IapLevel.FINE, "LGG1707|Attempting to append traceString on TraceService MBean, traceString={0}", traceString);
		Object result = null;
		// Runs under the caller subject captured at server start when there is one. Otherwise it
		// runs under the current thread's identity.
		if(subject != null) {
			result = WSSubject.doAs(subject, action);
		}
		else {
			result = action.run();
		}
		// log FINE message depending on result of PrivilegedAction
		if (result != null) {
			logger.log(IapLevel.FINE, "LGG1708|Successfully appended traceString on TraceService MBean, traceString={0}", traceString);
		}
		else {
			logger.log(IapLevel.FINE, "LGG1714|Failed to append traceString on TraceService MBean, traceString={0}", traceString);
		}
	}

	private ObjectName getTraceService(AdminService adminService)
	{
		try {
			ObjectName objName = new ObjectName(":type=TraceService,process=" + adminService.getProcessName() + ",*");
			logger.log(IapLevel.FINE,	"LGG1709|TraceService MBean is queried with ObjectName {0}", objName);
			Set s = adminService.queryNames(objName, null);
			Iterator it = s.iterator();
			// Only the first match is used. With several matches, which one comes first depends on
			// the Set's iteration order.
			if (it.hasNext()) {
				ObjectName result = (ObjectName) it.next();
				logger.log(IapLevel.FINE, "LGG1710|TraceService found: {0}", result);
				return result;
			}
			logger.log(IapLevel.FINE, "LGG1711|TraceService not found");
		}
		catch (MalformedObjectNameException e) {
		}
		return null;
	}

	protected AdminService getAdminService()
	{
		return AdminServiceFactory.getAdminService();
	}

	class ServerStartListener implements NotificationListener
	{
		public void handleNotification(Notification notification, Object handback)
		{
			logger.log(IapLevel.FINE, "LGG1713|Notification received: {0}", notification);
			// Holds the same lock as setLevel, so no level is stored after the replay has run.
			synchronized (LogLevelSynchronizer.this) {
				// Only the first notification acts. serverStarted is set before the replay, so
				// setLevel calls from then on go straight to the TraceService instead of the list.
				if (!serverStarted) {
					if(subject == null) {
						// keep the caller subject for the later MBean invocations
						try {
							// Captured once and reused for all later MBean calls. Without a caller
							// subject (security disabled) or on failure, subject stays null and calls
							// run without doAs.
							subject = WSSubject.getCallerSubject();
							if (subject != null) {
								logger.log(IapLevel.FINER, "LGG1715|Subject set, Principals included in Subject: {0}", subject.getPrincipals());
							}
						} catch (WSSecurityException e) {
							logger.log(IapLevel.WARNING, "LGG1716|Could not get Caller Subject, reason: {0}", e.getMessage());
						}
					}
					serverStarted = true;
					Iterator it = levelInfoList.iterator();
					// iterate through all stored levels and apply them
					while (it.hasNext()) {
						LevelInfo levelInfo = (LevelInfo) it.next();
						setLevelOnTraceService(levelInfo.loggerName, levelInfo.level);
						if (logger.isLoggable(IapLevel.FINE)) {
							logger.log(IapLevel.FINE, "LGG1712|Level {0} set on Logger {1}", new Object[] {levelInfo.level, levelInfo.loggerName});	
						}
					}
				}
			}
		}
	}

	static class AppendTraceStringAction implements PrivilegedAction
	{
		final static String OPERATION = "appendTraceString";
		final static String[] SIGNATURE = new String[] { "java.lang.String" };
		final AdminService adminService;
		final ObjectName traceService;
		String traceString;

		AppendTraceStringAction(AdminService adminService, ObjectName traceService)
		{
			this.adminService = adminService;
			this.traceService = traceService;
		}

		void setTraceString(String traceString)
		{
			this.traceString = traceString;
		}

		/**
		 * Returns Boolean.TRUE only when invoke completed and null on any caught failure.
		 * appendTraceString picks its log message from this.
		 */
		public Object run()
		{
			try {
				adminService.invoke(traceService, OPERATION, new Object[] { traceString }, SIGNATURE);
				// log FINEST message to show that LogLevel change was successfully applied on TraceService MBean
				logger.log(IapLevel.FINEST, "LGG1717|AppendTraceStringAction appended traceString on TraceService MBean, traceString={0}", traceString);
				return Boolean.TRUE;
			}
			catch (InstanceNotFoundException e) {
				logger.log(IapLevel.WARNING, "LGG1701|MBean not found by ObjectName {0}", traceService);
			}
			catch (MBeanException e) {
				logger.log(IapLevel.WARNING, "LGG1702|Invocation of MBean Operation {0} failed with Exception: {1}",
					new Object[] { OPERATION, e.getTargetException() });
			}
			catch (ReflectionException e) {
				logger.log(IapLevel.WARNING, "LGG1703|Invocation of MBean Operation {0} failed with Exception: {1}",
					new Object[] { OPERATION, e.getTargetException() });
			}			// RuntimeExceptions are logged as well
			catch (RuntimeException e) {
				logger.log(IapLevel.WARNING, "LGG1704|Invocation of MBean Operation {0} failed with RuntimeException: {1}",
					new Object[] { OPERATION, e });
			}
			return null;
		}

	}

	static class LevelInfo
	{
		final String loggerName;
		final String level;

		LevelInfo(String loggerName, String level)
		{
			this.loggerName = loggerName;
			this.level = level;
		}
	}
}
