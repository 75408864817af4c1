/*
 * Stand-in for VariableReplacer of the dcx.tools utility library, which no registry serves. The
 * replacement itself is done by commons-text's StringSubstitutor.
 */
package dcx.tools.util.common.text;

import org.apache.commons.text.StringSubstitutor;

public class VariableReplacer {

  private final VariablesContainer container;

  private boolean allowMissingPlaceholders;

  private String prefix = "{";

  public VariableReplacer(VariablesContainer container) {
    this.container = container;
  }

  /** An unknown placeholder is then left as it is instead of failing the replacement. */
  public void allowMissingPlaceholders() {
    allowMissingPlaceholders = true;
  }

  /** Placeholders are written ${NAME} instead of {NAME}. */
  public void useDollarCurlyBrackets() {
    prefix = "${";
  }

  public String replacePlaceholders(String text) throws TextReplacementException {
    StringSubstitutor substitutor = new StringSubstitutor(container.getValues(), prefix, "}");
    substitutor.setEnableUndefinedVariableException(!allowMissingPlaceholders);
    try {
      return substitutor.replace(text);
    } catch (IllegalArgumentException e) {
      throw new TextReplacementException(e.getMessage());
    }
  }
}
