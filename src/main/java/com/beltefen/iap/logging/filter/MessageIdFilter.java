package com.beltefen.iap.logging.filter;

import com.beltefen.iap.logging.IapLogRecord;
import com.beltefen.iap.logging.Initializable;
import com.beltefen.iap.logging.InitializationException;
import com.beltefen.iap.logging.LoggingFactory;
import com.beltefen.iap.logging.PropertiesChecker;
import com.beltefen.iap.logging.internal.JSR47MessageId;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Filter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * A <code>MessageIdFilter</code> has to be defined with property
 * <code>messageIdPattern</code>, which specifies which messages shall be logged
 * and which not. If the <code>messageIdPattern</code> is not specified, all
 * messages will be logged.
 *
 *
 * <p>
 * A pattern is a sequence of expressions separated by plus '+' or minus '-'
 * characters. An expression preceded by a plus (or standing first) includes
 * message ids, one preceded by a minus excludes them. An expression is either a
 * single message id, e.g. IAP123, or a prefix followed by an asterisk, e.g.
 * a.b.c* includes all message ids starting with a.b.c. The asterisk may only
 * appear as the last character.
 *
 * Messages will be logged, if they are included and not excluded. If a message
 * id is both included and excluded, the message will be excluded.
 *
 *
 */
public class MessageIdFilter implements Filter, Initializable {
  /**
   * Property <code>messageIdPattern</code> of <code>MessageIdFilter</code>
   * determines which messages shall be logged. (Java property name:
   * <code>messageIdPattern</code>)
   */
  public static final String PROP_MESSAGE_ID_PATTERN     = "messageIdPattern";

  /**
   * "*" becomes a single include prefix "", which every id starts with, so the default logs
   * everything.
   */
  static final String        DEFAULT_MESSAGE_ID_PATTERN = "*";

  private static Logger      logger                 = Logger
      .getLogger("com.ixtatia.iap.logging");

  private StringPattern      messageIdPattern       = new StringPattern(
      DEFAULT_MESSAGE_ID_PATTERN);

  private boolean            initialized;

  public MessageIdFilter() {
  }

  /**
   * Get the patterns which shall be logged.
   *
   * @return the pattern string
   */
  public String getMessageIdPattern() {
    return messageIdPattern.getPattern();
  }

  /**
   * Set the string pattern
   *
   * @param pattern
   *          the filter pattern
   */
  public void setMessageIdPattern(String pattern) {
    messageIdPattern.setPattern(pattern);
  }

  /**
   * This method returns true, if the records message-id is included in the
   * message-id pattern.
   *
   * In case of a non <code>IapLogRecord</code> we try to extract the message-id
   * from the raw message text defined with the JSR47/IAP spec. If no message-id
   * is found we treat this message to be loggable.
   */
  public boolean isLoggable(LogRecord record) {
    String id;
    if (record instanceof IapLogRecord) {
      id = ((IapLogRecord) record).getMessageId();
    } else {
      // Non-IAP records carry the id inside the message text. When no id is found, the record is
      // let through rather than filtered.
      id = JSR47MessageId.extractMessageId(record.getMessage());
    }
    if (id == null) {
      // pass through
      return true;
    }
    return !messageIdPattern.isPatternSet() || messageIdPattern.isMatch(id);
  }

  /*
   * (non-Javadoc)
   *
   * @see
   * com.beltefen.iap.logging.Initializable#init(java.util.Properties,com.beltefen.iap
   * .logging.LoggingFactory)
   */
  public void init(Properties properties, LoggingFactory factory) throws InitializationException {
    String value;

    // Init may run only once; a second call throws instead of silently replacing the pattern.
    if (initialized) {
      throw new IllegalStateException("MessageIdFilter already initialized");
    }
    PropertiesChecker.checkProperties(getClass(), properties);

    value = properties.getProperty(PROP_MESSAGE_ID_PATTERN);
    if (value != null) {
      // The value is trimmed before validation. An invalid pattern is logged and thrown, leaving
      // the previous pattern in place and the filter uninitialized. Without the property the
      // default "*" stays.
      value = value.trim();
      if (StringPattern.isValidPattern(value)) {
        messageIdPattern.setPattern(value);
      } else {
        String error = "Invalid pattern: " + value;
        logger.log(Level.WARNING, "LGG1200|" + error);
        throw new InitializationException("LGG1200X", error);
      }
    }

    initialized = true;
  }

  /*
   * (non-Javadoc)
   *
   * @see com.beltefen.iap.logging.Initializable#isInitialized()
   */
  public boolean isInitialized() {
    return initialized;
  }

  static class StringPattern {

    /**
     * Exact ids are kept in sets for direct lookup; expressions ending in '*' are kept in lists as
     * prefixes.
     */
    private Set unambiguousExcludePatterns = new HashSet();

    private Set unambiguousIncludePatterns = new HashSet();

    private List ambiguousExcludePatterns = new ArrayList();

    private List ambiguousIncludePatterns = new ArrayList();

    private String pattern;

    StringPattern() {
    }

    StringPattern(String pattern) {
      setPattern(pattern);
    }

    boolean isPatternSet() {
      return pattern != null;
    }

    void setPattern(String pattern) {
      if (!isValidPattern(pattern)) {
        throw new IllegalArgumentException("Invalid pattern: " + pattern);
      }
      // Clearing first keeps expressions from an earlier pattern from surviving a reset.
      clear();
      this.pattern = pattern;
      // Delimiters are returned as tokens so each expression knows its sign. The sign starts as
      // "+", so a leading expression includes. Example: "a.b*-a.b.c" includes prefix "a.b" and
      // excludes exactly "a.b.c".
      StringTokenizer stok = new StringTokenizer(pattern, "+-", true);
      String delimiter = "+";
      while (stok.hasMoreElements()) {
        String string = stok.nextToken().trim();
        if (string.equals("+") || string.equals("-")) {
          delimiter = string;
        } else {
          if (delimiter.equals("+")) {
            addToList(string, unambiguousIncludePatterns, ambiguousIncludePatterns);
          } else if (delimiter.equals("-")) {
            addToList(string, unambiguousExcludePatterns, ambiguousExcludePatterns);
          }
        }
      }
    }

    String getPattern() {
      return pattern;
    }

    /**
     * Null throws rather than returning false. An empty pattern has no tokens and counts as valid;
     * it leaves every list empty, so nothing matches.
     */
    static boolean isValidPattern(String pattern) {
      if (pattern == null) {
        throw new IllegalArgumentException("Pattern must not be null");
      }
      StringTokenizer stok = new StringTokenizer(pattern, "+-", false);
      while (stok.hasMoreElements()) {
        String string = stok.nextToken().trim();
        if (!isSubPatternValid(string)) {
          return false;
        }
      }
      return true;
    }

    /**
     * All characters except the last must be letters, digits or dots. The last may also be '*',
     * which is how '*' is confined to the end.
     */
    private static boolean isSubPatternValid(String subPattern) {
      // Only blanks between two signs leave an empty expression.
      if (subPattern.length() == 0) {
        return false;
      }
      for (int i = 0; i < subPattern.length() - 1; i++) {
        char character = subPattern.charAt(i);
        if (!(Character.isLetterOrDigit(character) || character == '.')) {
          return false;
        }
      }
      char lastChar = subPattern.charAt(subPattern.length() - 1);
      return Character.isLetterOrDigit(lastChar) || lastChar == '*' || lastChar == '.';
    }

    boolean isMatch(String string) {
      // Ids are lowercased here and patterns in addToList, so matching ignores case.
      string = string.toLowerCase();
      // Excludes are tested before includes, so an id that is both included and excluded is
      // excluded.
      if (this.unambiguousExcludePatterns.contains(string)) {
        return false;
      }
      if (matchesPattern(ambiguousExcludePatterns, string)) {
        return false;
      }
      if (this.unambiguousIncludePatterns.contains(string)) {
        return true;
      }
      if (matchesPattern(ambiguousIncludePatterns, string)) {
        return true;
      }
      return false;
    }

    private void addToList(String pattern, Set unambiguousPatterns, List ambiguousPatterns) {
      pattern = pattern.toLowerCase();
      if (pattern.endsWith("*")) {
        // ignore the *
        ambiguousPatterns.add(pattern.substring(0, pattern.length() - 1));
      } else {
        unambiguousPatterns.add(pattern);
      }
    }

    private boolean matchesPattern(List ambiguousPatterns, String id) {
      for (int i = 0; i < ambiguousPatterns.size(); i++) {
        // This is a plain prefix test: "a.b*" also matches "a.bc".
        if (id.startsWith((String) ambiguousPatterns.get(i))) {
          return true;
        }
      }
      return false;
    }

    private void clear() {
      unambiguousExcludePatterns.clear();
      unambiguousIncludePatterns.clear();
      ambiguousExcludePatterns.clear();
      ambiguousIncludePatterns.clear();
    }

  }
}
