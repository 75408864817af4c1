/*
 * Stand-in for PropertiesSource of the dcx.tools utility library, which no registry serves: a
 * settings file's location and its properties.
 */
package dcx.tools.util.iap.cfg;

import java.net.URL;
import java.util.Properties;

public class PropertiesSource {

  private final URL url;

  private final Properties properties;

  PropertiesSource(URL url, Properties properties) {
    this.url = url;
    this.properties = properties;
  }

  public URL getURL() {
    return url;
  }

  public Properties getProperties() {
    return properties;
  }
}
