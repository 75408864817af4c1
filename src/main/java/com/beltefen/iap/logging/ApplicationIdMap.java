package com.beltefen.iap.logging;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The class ApplicationIdMap is used to map a logger name to an application id.<br>
 * <br>
 * Names in the ApplicationIdMap are prefixes of logger names.<br>
 * <br>
 * Constructor creates on its own a '''copy''' of the given map, sorted by the natural order of its keys.<br>
 * Lookup in the prefix map is performed with the method {@link #getAppId(String)}.<br>
 * If not found in the given map, then "" is assumed as fallback.<br>
 * <br>
 * Important remark: if more than one key is a prefix of the logger name,<br>
 * then the value identified by the key, that is first in the descending sort order, is taken.<br>
 *
 */
public class ApplicationIdMap {
  /**
   * Rows of {prefix, appId} in ascending natural key order, as copied from the TreeMap.
   */
  private final String[][] mappingArr; // array of prefix mappings.

  /**
   * Default ApplicationId if no application prefix is matching.
   */
  public static final String DEFAULT_APPID = "";

  /**
   * Constructor for ApplicationIdMap
   *
   * @param map
   *          map of prefix mappings to application ids. Both key and value must be Strings.
   */
  public ApplicationIdMap( Map map ) {
    // create a sorted copy:
    // Remark: Elements of the map are sorted according to their natural ordering of its keys.
    Map sortedMap = new TreeMap( map );

    // Keys and values are cast to String, so any other type throws ClassCastException; a null key
    // already fails in the TreeMap. An empty map gives an empty array, and every lookup then
    // returns DEFAULT_APPID.
    this.mappingArr = new String[sortedMap.size()][2];

    int i = 0;
    for ( final Iterator it = sortedMap.entrySet().iterator(); it.hasNext(); i++ ) {
      final Map.Entry entry = ( Map.Entry ) it.next();
      this.mappingArr[i][0] = ( String ) entry.getKey();
      this.mappingArr[i][1] = ( String ) entry.getValue();
    }
  }

  /**
   * Retrieves the application id from ApplicationIdMap.<br>
   * <br>
   * Lookup is performed on all prefixes in descending sort order.<br>
   * <br>
   * If no logger name is given, or the given name has no application prefix within one entry in ApplicationIdMap,<br>
   * then "", the default application id, is returned.<br>
   *
   * @param loggerName
   *          logger name.<br>
   *
   * @return  application id.<br>
   *
   * Example:<br>
   *          If given name = "com.beltefen.sqe.iap.other" and the map appears like this:<br>
   *          <code>
   *          dcx.sqe.application.test.scenario0=8008<br>
   *          dcx.sqe.application.test.scenario1=8115<br>
   *          com.beltefen.sqe.iap=100<br>
   *          com.beltefen.sqe=200<br>
   *          </code>
   *          <br>
   *          then "100" is returned, since "com.beltefen.sqe.iap" is the first matching prefix in descending order.
   */
  public String getAppId( String loggerName ) {
    // A null name skips the search and gets the default id.
    if ( loggerName != null ) {
      // find the key corresponding to given logger name:
      for ( int i = this.mappingArr.length - 1; i >= 0; i-- ) {
        // A prefix sorts ahead of its extensions, so walking from the end tries the longer key
        // first. With keys "a.b" and "a.b.c", the name "a.b.c.d" gets the value of "a.b.c".
        // Matching is a plain string prefix with no dot boundary: "a.b" also matches "a.bx", and
        // an empty key matches every name.
        if ( loggerName.indexOf( this.mappingArr[i][0] ) == 0 ) { // application prefix matches
          return this.mappingArr[i][1];
        }
      }
    }

    return DEFAULT_APPID;
  }

  public int size() {
    return this.mappingArr.length;
  }
}
