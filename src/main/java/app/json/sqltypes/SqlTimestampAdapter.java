/*
 * Converts java.sql.Timestamp by delegating to whatever adapter the Gson instance holds for
 * java.util.Date, so timestamps share that instance's date format. The factory answers only for
 * the exact Timestamp class and looks up the date adapter when it creates the adapter. Reading
 * delegates and rewraps the millisecond value as a Timestamp. Writing passes the Timestamp
 * straight through, since Timestamp extends java.util.Date.
 */
package app.json.sqltypes;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;

class SqlTimestampAdapter extends TypeAdapter<Timestamp> {
  static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
      @SuppressWarnings("unchecked") // we use a runtime check to make sure the 'T's equal
      @Override public <T> TypeAdapter<T> create(Gson converter, TypeToken<T> typeToken) {
          if (typeToken.getRawType() != Timestamp.class) {
              return null;
          }

          // Resolved once per created adapter, so it reflects any date adapter already registered
          // on this Gson instance.
          TypeAdapter<Date> dateTypeAdapter = converter.getAdapter(Date.class);
          return (TypeAdapter<T>) new SqlTimestampAdapter(dateTypeAdapter);
      }
  };

  private final TypeAdapter<Date> dateAdapter;

  private SqlTimestampAdapter(TypeAdapter<Date> dateAdapter) {
      this.dateAdapter = dateAdapter;
  }

  @Override
  public Timestamp read(JsonReader in) throws IOException {
      Date date = dateAdapter.read(in);
      // A null from the delegate, meaning JSON null, passes through unchanged.
      return date != null ? new Timestamp(date.getTime()) : null;
  }

  @Override
  public void write(JsonWriter out, Timestamp value) throws IOException {
      dateAdapter.write(out, value);
  }
}
