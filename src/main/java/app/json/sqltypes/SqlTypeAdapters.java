/*
 * Decides once, when the class loads, whether the java.sql classes exist, and publishes SQL date
 * support to match. If they exist, it exposes DateType tokens that turn a parsed java.util.Date
 * into a java.sql.Date or a Timestamp by copying its millisecond count. It also exposes the date,
 * time and timestamp adapter factories from this package. If they are missing, every token and
 * factory is null, so callers must check sqlAvailable before registering any of them.
 */
package app.json.sqltypes;

import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.bind.DefaultDateTypeAdapter.DateType;

import java.sql.Date;
import java.sql.Timestamp;

public final class SqlTypeAdapters {
  public static final boolean sqlAvailable;

  public static DateType<? extends java.util.Date> DATE_TOKEN;
  public static DateType<? extends java.util.Date> TIMESTAMP_TOKEN;

  public static TypeAdapterFactory sqlDateFactory;
  public static TypeAdapterFactory sqlTimeFactory;

  public static final TypeAdapterFactory sqlTimestampFactory;

  static {
      // the java.sql types may be unavailable at runtime
      boolean sqlTimestampSupport;
      try {
          // Only java.sql.Date is probed, and its presence is taken to mean the other SQL types
          // are present too.
          Class.forName("java.sql.Date");
          sqlTimestampSupport = true;
      } catch (ClassNotFoundException ignored) {
          sqlTimestampSupport = false;
      }
      sqlAvailable = sqlTimestampSupport;

      if (sqlTimestampSupport) {

          // Only the runtime class changes, not the instant: a parsed value of 0 ms becomes
          // java.sql.Date(0).
          DATE_TOKEN = new DateType<Date>(Date.class) {
              @Override protected Date deserialize(java.util.Date date) {
                  return new Date(date.getTime());
              }
          };
          TIMESTAMP_TOKEN = new DateType<Timestamp>(Timestamp.class) {
              @Override protected Timestamp deserialize(java.util.Date date) {
                  return new Timestamp(date.getTime());
              }
          };

          sqlDateFactory = SqlDateAdapter.FACTORY;
          sqlTimeFactory = SqlTimeAdapter.FACTORY;
          sqlTimestampFactory = SqlTimestampAdapter.FACTORY;

      } else {

          DATE_TOKEN = null;
          sqlDateFactory = null;

          TIMESTAMP_TOKEN = null;
          sqlTimeFactory = null;

          sqlTimestampFactory = null;
      }
  }
}
