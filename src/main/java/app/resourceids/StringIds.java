/*
 * Holds one fixed integer used as a string resource ID.
 */
package app.resourceids;

public final class StringIds {
  public static final int stringId = 2131755170;
}
