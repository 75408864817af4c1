/*
 * Stand-in for CollectionUtil of the dcx.tools utility library, which no registry serves. It holds
 * only the members the logging framework calls.
 */
package dcx.tools.util.common;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class CollectionUtil {

  private static final CollectionUtil INSTANCE = new CollectionUtil();

  public static CollectionUtil current() {
    return INSTANCE;
  }

  /** The entries whose key starts with prefix; with cutPrefix the prefix is cut off the keys. */
  public Properties propertiesStartingWith(Properties props, String prefix, boolean cutPrefix) {
    Properties result = new Properties();
    for (Iterator it = props.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      String key = (String) entry.getKey();
      if (key.startsWith(prefix)) {
        result.put(cutPrefix ? key.substring(prefix.length()) : key, entry.getValue());
      }
    }
    return result;
  }
}
