import com.beltefen.iap.logging.ApplicationLogger;
import com.beltefen.iap.logging.Constants;
import com.beltefen.iap.logging.HandlerProxy;
import com.beltefen.iap.logging.SystemLogger;
import com.beltefen.iap.logging.handler.FileHandler;

import java.io.File;
import java.util.logging.Handler;
import java.util.logging.Logger;

/**
 * An application using the logging framework: its loggers are configured from the file
 * com.ixtatia.iap.logging.app-settings.properties on its class path, which sends everything below
 * the logger "example" to the console and to a file under ${LOGGING_ROOT}.
 */
public class LoggingExample {

  public static void main(String[] args) {
    SystemLogger system = SystemLogger.getSystemLogger("example.system");
    system.addToThreadContext(Constants.CUSTOM_CORRELATION_ID, "order-4711");
    system.info("EXA0001", "SystemLogger {0} is configured", system.getName());

    ApplicationLogger app = ApplicationLogger.getApplicationLogger("example.app");
    app.warning("EXA0002", "Order {0} could not be shipped", "4711");
    app.fine("Not written: FINE is below the configured level INFO");

    for (Handler handler : Logger.getLogger("example").getHandlers()) {
      Handler target = ((HandlerProxy) handler).getHandler();
      if (target instanceof FileHandler) {
        System.out.println("Log file: " + new File(((FileHandler) target).getFilename()).getAbsolutePath());
      }
    }
  }
}
