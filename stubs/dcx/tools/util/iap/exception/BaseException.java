/*
 * Stand-in for BaseException of the dcx.tools utility library, which no registry serves: a
 * checked exception that keeps an id. toString gives "<class name>[ID]: message".
 */
package dcx.tools.util.iap.exception;

public class BaseException extends Exception {

  private static final long serialVersionUID = 1L;

  private final String exceptionId;

  public BaseException(String exceptionId) {
    this.exceptionId = exceptionId;
  }

  public BaseException(String exceptionId, String message) {
    super(message);
    this.exceptionId = exceptionId;
  }

  public BaseException(String exceptionId, String message, Throwable cause) {
    super(message, cause);
    this.exceptionId = exceptionId;
  }

  @Override
  public String toString() {
    StringBuffer buf = new StringBuffer(getClass().getName());
    if (exceptionId != null) {
      buf.append('[').append(exceptionId).append(']');
    }
    String message = getLocalizedMessage();
    if (message != null) {
      buf.append(": ").append(message);
    }
    return buf.toString();
  }
}
