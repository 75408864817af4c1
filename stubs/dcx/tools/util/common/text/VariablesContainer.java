/*
 * Stand-in for VariablesContainer of the dcx.tools utility library, which no registry serves: the
 * named values a VariableReplacer puts in place of placeholders.
 */
package dcx.tools.util.common.text;

import java.util.HashMap;
import java.util.Map;

public class VariablesContainer {

  private final Map<String, String> values = new HashMap<String, String>();

  public void setValue(String name, String value) {
    values.put(name, value);
  }

  Map<String, String> getValues() {
    return values;
  }
}
