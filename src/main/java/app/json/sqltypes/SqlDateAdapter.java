/*
 * Converts java.sql.Date values to and from JSON strings in the pattern "MMM d, yyyy", for example
 * "Jan 5, 2020". Gson asks FACTORY for an adapter, and the factory returns a new one only for
 * exactly java.sql.Date, and null otherwise so that other adapters can answer. Each adapter owns
 * one SimpleDateFormat. Both read and write lock the adapter while they use it, because that
 * formatter keeps mutable state between calls.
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
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

final class SqlDateAdapter extends TypeAdapter<Date> {

  static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
    @Override
    public <T> TypeAdapter<T> create(Gson converter, TypeToken<T> typeToken) {
      return typeToken.getRawType() == Date.class ? (TypeAdapter<T>) new SqlDateAdapter() : null;
    }

  };

  /**
   * Uses the default locale and time zone, so month names and the parsed instant follow the device
   * settings.
   */
  private final DateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");

  private SqlDateAdapter() {
  }

  @Override
  public Date read(JsonReader in) throws IOException {
      // JSON null maps to a Java null, and the token must still be consumed so the reader moves
      // past it.
      if (in.peek() == JsonToken.NULL) {
          in.nextNull();
          return null;
      }

      String s = in.nextString();

      try {
          synchronized (this) {
              return new Date(dateFormat.parse(s).getTime());
          }
      } catch (ParseException e) {
          // Wraps the parse error as a JsonSyntaxException that names the rejected text and the
          // JSON path just read.
          throw new JsonSyntaxException("Failed parsing '" + s + "' as SQL Date; at path " + in.getPreviousPath(), e);
      }
  }

  @Override
  public void write(JsonWriter out, Date value) throws IOException {
      if (value == null) {
          out.nullValue();
          return;
      }

      String s;
      synchronized (this) {
          s = dateFormat.format(value);
      }
      out.value(s);
  }

}
