/*
 * Holds three fixed integers used as drawable resource IDs.
 */
package app.resources;

public final class DrawableIds {
  public static final int firstId = 2130968617;

  public static final int secondId = 2130968751;

  public static final int thirdId = 2130968786;
}
