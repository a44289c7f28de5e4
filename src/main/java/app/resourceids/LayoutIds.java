/*
 * Holds one fixed integer used as a layout resource ID.
 */
package app.resourceids;

public final class LayoutIds {
  public static final int layoutId = 2130968653;
}
