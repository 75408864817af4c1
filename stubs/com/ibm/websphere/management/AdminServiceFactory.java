/*
 * Stand-in for WebSphere's AdminServiceFactory; the application server itself is not rebuilt.
 * Outside a server there is no AdminService. The system property was.process.name plays a server
 * process of that name (was.cell.name and was.node.name name its cell and node).
 */
package com.ibm.websphere.management;

public class AdminServiceFactory {

  public static final String PROCESS_NAME = "was.process.name";

  public static final String CELL_NAME = "was.cell.name";

  public static final String NODE_NAME = "was.node.name";

  private static AdminService adminService;

  /** The server's AdminService, or null when no server process is played. */
  public static synchronized AdminService getAdminService() {
    String processName = System.getProperty(PROCESS_NAME);
    if (processName == null) {
      return null;
    }
    if (adminService == null) {
      adminService = new AdminService(System.getProperty(CELL_NAME, "DefaultCell"),
          System.getProperty(NODE_NAME, "DefaultNode"), processName);
    }
    return adminService;
  }
}
