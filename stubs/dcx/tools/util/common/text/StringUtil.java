/*
 * Stand-in for StringUtil of the dcx.tools utility library, which no registry serves. It holds
 * only the members the logging framework calls.
 */
package dcx.tools.util.common.text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

public class StringUtil {

  private static final StringUtil INSTANCE = new StringUtil();

  public static StringUtil current() {
    return INSTANCE;
  }

  /** The part after the last separator, or the whole string when there is none. */
  public String cutHead(String s, String separator) {
    int index = s.lastIndexOf(separator);
    return index == -1 ? s : s.substring(index + separator.length());
  }

  /** The text before the first separator, or null when there is none. */
  public String prefix(String s, String separator) {
    int index = s == null ? -1 : s.indexOf(separator);
    return index == -1 ? null : s.substring(0, index);
  }

  /** The text after the first separator, or null when there is none. */
  public String suffix(String s, String separator) {
    int index = s == null ? -1 : s.indexOf(separator);
    return index == -1 ? null : s.substring(index + separator.length());
  }

  public boolean isNullOrBlank(String s) {
    return StringUtils.isBlank(s);
  }

  public String stackTrace(Throwable throwable) {
    return ExceptionUtils.getStackTrace(throwable);
  }

  public String rightPad(String s, int length) {
    return StringUtils.rightPad(s, length);
  }

  /** A modifiable list of the given strings. */
  public List asList(String[] strings) {
    return new ArrayList(Arrays.asList(strings));
  }
}
