/*
 * Stand-in for TextReplacementException of the dcx.tools utility library, which no registry
 * serves: a placeholder could not be replaced.
 */
package dcx.tools.util.common.text;

public class TextReplacementException extends Exception {

  private static final long serialVersionUID = 1L;

  public TextReplacementException(String message) {
    super(message);
  }
}
