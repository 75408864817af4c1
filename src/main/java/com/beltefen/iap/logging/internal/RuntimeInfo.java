package com.beltefen.iap.logging.internal;

import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Data about the runtime environment, e.g. server name. This object is a
 * singleton.
 */
public class RuntimeInfo {

    public static final String NOT_AVAILABLE = "not_available";
	/**
	 * Created lazily on the first getInstance call.
	 */
	private static RuntimeInfo instance;
    private String processName;
    private String nodeName;
    private String cellName;
    private String hostAddress;
    private boolean isRunningInWASCalled;
    private boolean runningInWAS;
    
    public static RuntimeInfo getInstance() {
    	if (instance == null) {
    		instance = new RuntimeInfo();
    	}
		return instance;
    }
    
    RuntimeInfo() {
    	super();
    	
        // Cell, node and process names are fixed once, at construction.
        if (isRunningInWAS()) {
        	setWAS5Values();
        } else {
        	setLocalhostValues();
        }
        
        try {
        	// Any failure falls back to the loopback address.
        	hostAddress = InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
        	hostAddress = "127.0.0.1";
        }
    }

    /**
	 * Sets the runtime values from the WebSphere admin service.
	 */
	private void setWAS5Values() {
		AdminService adminService = AdminServiceFactory.getAdminService();
		
		cellName = adminService.getCellName();
		nodeName = adminService.getNodeName();
		processName = adminService.getProcessName();
	}

	/**
	 * Sets the runtime values for a localhost environment.
	 */
	private void setLocalhostValues() {
		// Outside WebSphere the cell and process names are NOT_AVAILABLE, and the node name is the
		// host name.
		cellName = NOT_AVAILABLE;
		processName = NOT_AVAILABLE;
		
		try {
			nodeName = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			nodeName = "localhost";
		}
	}
	
	public boolean isRunningInWAS() {
		// The check runs once; later calls return the cached answer.
		if (!isRunningInWASCalled ) {
			runningInWAS = determineRunningInWAS();
			isRunningInWASCalled = true;
		}
		return runningInWAS;
	}
	
	/**
	 * Checks if we are running inside WAS by loading the admin service factory
	 * and querying the process name from the admin service.
	 */
	boolean determineRunningInWAS() {
		// Loads the factory class first and then queries the admin service. Throwable is caught
		// because missing WebSphere classes raise Errors such as NoClassDefFoundError, not only
		// Exceptions. Any failure means "not in WebSphere".
		try {
			Class.forName("com.ibm.websphere.management.AdminServiceFactory");
			AdminServiceFactory.getAdminService().getProcessName();
			
		} catch (Throwable t) {
			return false;
		}
		
		return true;
	}

	public String getProcessName() {
        return processName;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getCellName() {
        return cellName;
    }
    
    public String getHostAddress(){
    	return hostAddress;
    }
}
