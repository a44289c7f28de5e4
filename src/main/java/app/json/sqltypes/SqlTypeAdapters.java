package app.json.sqltypes;

import e0.TypeAdapterFactory;
import h0.d_2;

import java.sql.Date;
import java.sql.Timestamp;

public final class SqlTypeAdapters {
  public static final boolean sqlAvailable;

  public static d_2<? extends java.util.Date> DATE_TOKEN;
  public static d_2<? extends java.util.Date> TIMESTAMP_TOKEN;

  public static TypeAdapterFactory sqlDateFactory;
  public static TypeAdapterFactory sqlTimeFactory;

  public static final TypeAdapterFactory sqlTimestampFactory;

  static {
      // the java.sql types may be unavailable at runtime
      boolean sqlTimestampSupport;
      // Probing one java.sql class decides all three adapters. If the probe fails, every token and
      // factory below stays null, so callers check sqlAvailable first.
      try {
          Class.forName("java.sql.Date");
          sqlTimestampSupport = true;
      } catch (ClassNotFoundException ignored) {
          sqlTimestampSupport = false;
      }
      sqlAvailable = sqlTimestampSupport;

      if (sqlTimestampSupport) {

          DATE_TOKEN = new d_2<Date>(Date.class) {

          };
          TIMESTAMP_TOKEN = new d_2<Timestamp>(Timestamp.class) {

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
