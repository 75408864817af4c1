/*
 * Stand-in for ConfigurationReader of the dcx.tools utility library, which no registry serves. It
 * finds a component's system-wide settings file COMPONENTNAME.settings.properties through the
 * given class loader.
 */
package dcx.tools.util.iap.cfg;

import dcx.tools.util.common.CollectionUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

public class ConfigurationReader {

  /** The entries whose key starts with prefix; with cutPrefix the prefix is cut off the keys. */
  public static Map extractParameters(Properties props, String prefix, boolean cutPrefix) {
    return CollectionUtil.current().propertiesStartingWith(props, prefix, cutPrefix);
  }

  /** The component's settings file, or null when the class loader finds none. */
  public static PropertiesSource getComponentConfiguration(String componentName, ClassLoader classLoader)
      throws IOException {
    URL url = classLoader.getResource(componentName + ".settings.properties");
    if (url == null) {
      return null;
    }
    Properties props = new Properties();
    InputStream in = url.openStream();
    try {
      props.load(in);
    } finally {
      in.close();
    }
    return new PropertiesSource(url, props);
  }
}
