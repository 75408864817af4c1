package com.beltefen.iap.logging;

import java.util.StringTokenizer;

/**
 * ComponentInformation holds information about this component:<br>
 * specification title, vendor and version and the implementation version.<br>
 * <br>
 *
 */
class ComponentInformation {

  private static String specificationTitle = "logging";
  private static String specificationVendor = "Example Vendor";
  private static String specificationVersion = "7.64.0";
  private static String implementationVersion = "2012/11/10-19:14";
  private static String versionInformation;

  /**
   * Returns the name of this specification.
   * 
   * @return the specification title.
   */
  public static String getSpecificationTitle() {
    return specificationTitle;
  }

  /**
   * Returns the vendor of this specification.
   * 
   * @return the specification vendor.
   */
  public static String getSpecificationVendor() {
    return specificationVendor;
  }

  /**
   * Returns the version of this specification (for example "1.1.0").
   * 
   * @return the specification version
   */
  public static String getSpecificationVersion() {
    return specificationVersion;
  }

  /**
   * Returns the version of this implementation.
   * 
   * @return the implementation version
   */
  public static String getImplementationVersion() {
    return implementationVersion;
  }

  /**
   * Returns the version information this implementation as string.
   * formated as: specification-title:<title>;specification-vendor:<vendor>;specification-version:<version>;implementation-version:<version>
   * 
   * @return the version information
   */
  public static String getVersionInformation() {
    // Built on first use and then reused. The fields it is built from never change.
    if ( null == versionInformation ) {
      StringBuffer buf = new StringBuffer();
      buf.append( "specification-title:" );
      buf.append( specificationTitle );
      buf.append( ";specification-vendor:" );
      buf.append( specificationVendor );
      buf.append( ";specification-version:" );
      buf.append( specificationVersion );
      buf.append( ";implementation-version:" );
      buf.append( implementationVersion );

      versionInformation = buf.toString();
    }

    return versionInformation;
  }

  /**
   * Compare the specification version of this component with the given version.<br>
   * Returns a negative integer, zero, or a positive integer as this specification version is less than,
   * equal to, or greater than the specified version.
   * 
   * @param desiredVersion
   *          the version to compare with
   * 
   * @return a negative integer, zero, or a positive integer as this specification version is less than,
   *         equal to, or greater than the specified version.
   * 
   * @throws NumberFormatException
   *           if the specification version of this component contains no valid
   *           version string or the version to compare with isn't a valid version string.<br>
   *           valid means all string tockens are Integers separated by "."
   */
  public static int compareSpecificationVersion( String desiredVersion ) throws NumberFormatException {

    if ( specificationVersion == null || specificationVersion.length() < 1 ) {
      // no specification, therefore the function can not be performed
      throw new NumberFormatException( "Empty version string" );
    }

    // Delimiters are returned as tokens, so numbers and dots alternate. The dot after each number
    // is consumed at the end of the loop.
    StringTokenizer dtok = new StringTokenizer( desiredVersion, ".", true );
    StringTokenizer stok = new StringTokenizer( specificationVersion, ".", true );

    // A side that runs out of components counts as 0, so "7.64" and "7.64.0" compare equal.
    // Components compare as integers, so "7.9" is less than "7.64". Only -1, 0 or 1 is returned.
    while ( dtok.hasMoreTokens() || stok.hasMoreTokens() ) {

      // parse next token
      int dver = dtok.hasMoreTokens() ? Integer.parseInt( dtok.nextToken() ) : 0;
      // A component that is not an integer throws NumberFormatException. So does an empty
      // component from two dots in a row or a leading dot. A null desiredVersion throws
      // NullPointerException from StringTokenizer.
      int sver = stok.hasMoreTokens() ? Integer.parseInt( stok.nextToken() ) : 0;

      if ( sver < dver ) {
        return -1;
      }
      if ( sver > dver ) {
        return 1;
      }

      if ( dtok.hasMoreTokens() ) {
        // consume the '.' delimiter
        dtok.nextToken();
      }
      if ( stok.hasMoreTokens() ) {
        // consume the '.' delimiter
        stok.nextToken();
      }
    }

    return 0;
  }
}
