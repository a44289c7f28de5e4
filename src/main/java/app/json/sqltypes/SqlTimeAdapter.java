/*
 * Converts java.sql.Time values to and from JSON strings in the 12-hour pattern "hh:mm:ss a", for
 * example "03:15:00 PM". FACTORY returns a new adapter only for exactly java.sql.Time, and null
 * for every other type. Each adapter holds its own SimpleDateFormat and locks itself around every
 * parse and format call, because that formatter is not safe to share across threads.
 */
package app.json.sqltypes;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

final class SqlTimeAdapter extends TypeAdapter<Time> {

  static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {

    @Override
    public <T> TypeAdapter<T> create(Gson converter, TypeToken<T> typeToken) {
      return typeToken.getRawType() == Time.class ? (TypeAdapter<T>) new SqlTimeAdapter() : null;
    }
  };

  /**
   * The pattern has no date part, so a parsed time falls on the epoch day in the default time
   * zone.
   */
  private final DateFormat timeFormat = new SimpleDateFormat("hh:mm:ss a");

  private SqlTimeAdapter() {
  }

  @Override
  public Time read(JsonReader in) throws IOException {
      // A JSON null is consumed and returned as null, and write emits null for a null value.
      if (in.peek() == JsonToken.NULL) {
          in.nextNull();
          return null;
      }

      String s = in.nextString();

      try {
          synchronized (this) {
              return new Time(timeFormat.parse(s).getTime());
          }
      } catch (ParseException e) {
          // The message carries the unparsable text and the path of the value just consumed.
          throw new JsonSyntaxException("Failed parsing '" + s + "' as SQL Time; at path " + in.getPreviousPath(), e);
      }
  }

  @Override
  public void write(JsonWriter out, Time value) throws IOException {
      if (value == null) {
          out.nullValue();
          return;
      }

      String s;
      synchronized (this) {
          s = timeFormat.format(value);
      }
      out.value(s);
  }
}
