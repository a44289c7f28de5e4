package app.json.sqltypes;

import e0.Gson;
import e0.TypeAdapter;
import e0.TypeAdapterFactory;
import e0.r_2;
import l0.TypeToken;
import m0.JsonReader;
import m0.JsonToken;
import m0.JsonWriter;

import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

final class SqlTimeAdapter extends TypeAdapter<Time> {

  static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {

    @Override
    public <T> TypeAdapter<T> create(Gson converter, TypeToken<T> typeToken) {
      // Matches only the exact java.sql.Time class; any other type gets null.
      return typeToken.c() == Time.class ? (TypeAdapter<T>) new SqlTimeAdapter() : null;
    }
  };

  /**
   * Uses a 12-hour clock with an AM/PM marker. SimpleDateFormat is not thread-safe, so each parse
   * and format locks this instance.
   */
  private final DateFormat timeFormat = new SimpleDateFormat("hh:mm:ss a");

  private SqlTimeAdapter() {
  }

  @Override
  public Time read(JsonReader in) {
      if (in.peek() == JsonToken.NULL) {
          in.v();
          return null;
      }

      String s = in.x();

      try {
          synchronized (this) {
              return new Time(timeFormat.parse(s).getTime());
          }
      } catch (ParseException e) {
          // A parse failure is rethrown with the offending text and reader path.
          throw new r_2("Failed parsing '" + s + "' as SQL Time; at path " + in.k(), e);
      }
  }

  @Override
  public void write(JsonWriter out, Time value) {
      if (value == null) {
          out.n();
          return;
      }

      String s;
      synchronized (this) {
          s = timeFormat.format(value);
      }
      out.A(s);
  }
}
