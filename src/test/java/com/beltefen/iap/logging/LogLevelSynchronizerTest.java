/*
 * Runs the framework as if inside an application-server process named server1, by setting the
 * process-name and server.root system properties. Logger levels from the configuration reach the
 * TraceSpecification attribute of the trace service only once the admin service reports that start
 * has completed; after that, each newly applied configuration is added at once. File paths under
 * ${LOGGING_ROOT} land below the server's logs folder for the process, and records carry the
 * process name as cluster member.
 */
package com.beltefen.iap.logging;

import static com.beltefen.iap.logging.TestConfig.APP_SETTINGS;
import static com.beltefen.iap.logging.TestConfig.useConfiguration;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ixtatia.iap.logging.internal.UnitTestLogHandler;

import java.io.File;
import java.nio.file.Files;

import javax.management.ObjectName;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The framework running inside the WebSphere server's stand-in, process "server1".
 */
public class LogLevelSynchronizerTest {

  private static File serverRoot;

  @BeforeClass
  public static void runInsideTheServer() throws Exception {
    serverRoot = Files.createTempDirectory("was").toFile();
    System.setProperty(AdminServiceFactory.PROCESS_NAME, "server1");
    System.setProperty("server.root", serverRoot.getPath());
  }

  /**
   * Reads the current trace specification from the admin service's trace MBean for process
   * server1.
   */
  private static String traceSpecification() throws Exception {
    return (String) AdminServiceFactory.getAdminService().getAttribute(
        new ObjectName("WebSphere:type=TraceService,process=server1"), "TraceSpecification");
  }

  @Test
  public void configuredLevelsReachTheTraceServiceOnceTheServerRuns() throws Exception {
    useConfiguration(APP_SETTINGS, "was.a.level=FINE", "was.b.level=FINE");
    ApplicationLogger.getApplicationLogger("was.a");
    AdminService adminService = AdminServiceFactory.getAdminService();
    // Before startCompleted, the specification is unchanged, although was.a is configured at FINE.
    assertEquals("*=info", traceSpecification());

    adminService.startCompleted();
    // Each configured logger adds two lower-case entries, one for its descendants and one for
    // itself. was.b appears although no logger was ever requested for it, so the levels are taken
    // from the configuration file itself.
    assertTrue(traceSpecification().contains(":was.a.*=fine:was.a=fine"));
    assertTrue(traceSpecification().contains(":was.b.*=fine:was.b=fine"));

    useConfiguration(APP_SETTINGS, "was.c.level=WARNING");
    ApplicationLogger.getApplicationLogger("was.c");
    // Once the server has started, a configuration applied later is appended straight away.
    assertTrue(traceSpecification().endsWith(":was.c.*=warning:was.c=warning"));
  }

  @Test
  public void logsGoUnderTheServerRootAndRecordsNameTheProcess() throws Exception {
    useConfiguration(APP_SETTINGS,
        "handler.file.class=com.beltefen.iap.logging.handler.FileHandler",
        "handler.file.file=${LOGGING_ROOT}/x.log",
        "handler.mem.class=com.ixtatia.iap.logging.internal.UnitTestLogHandler",
        "was.d.handlers=mem file");
    ApplicationLogger logger = ApplicationLogger.getApplicationLogger("was.d");
    logger.info("WAS0001", "inside the server");

    // Inside the server, ${LOGGING_ROOT} resolves to logs/server1 under server.root.
    assertTrue(new File(serverRoot, "logs/server1/x.log").isFile());
    // mem is listed first in was.d.handlers, so it is handler 0.
    UnitTestLogHandler kept = (UnitTestLogHandler) ((HandlerProxy) logger.getInternalLogger().getHandlers()[0]).getHandler();
    assertEquals("server1", kept.findLogEntryByMsgId("WAS0001").getClusterMember());
  }
}
