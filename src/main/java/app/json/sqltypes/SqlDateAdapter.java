package app.json.sqltypes;

import e0.Gson;
import e0.TypeAdapter;
import e0.TypeAdapterFactory;
import e0.r_2;
import l0.TypeToken;
import m0.JsonReader;
import m0.JsonToken;
import m0.JsonWriter;

import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

final class SqlDateAdapter extends TypeAdapter<Date> {

  static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
    @Override
    public <T> TypeAdapter<T> create(Gson converter, TypeToken<T> typeToken) {
      // Matches only the exact java.sql.Date class; any other type gets null.
      return typeToken.c() == Date.class ? (TypeAdapter<T>) new SqlDateAdapter() : null;
    }

  };

  /**
   * SimpleDateFormat is not thread-safe, so every parse and format below holds this instance's
   * lock. MMM uses the default locale's month names.
   */
  private final DateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");

  private SqlDateAdapter() {
  }

  @Override
  public Date read(JsonReader in) {
      if (in.peek() == JsonToken.NULL) {
          in.v();
          return null;
      }

      String s = in.x();

      try {
          synchronized (this) {
              return new Date(dateFormat.parse(s).getTime());
          }
      } catch (ParseException e) {
          // A parse failure is rethrown with the offending text and reader path.
          throw new r_2("Failed parsing '" + s + "' as SQL Date; at path " + in.k(), e);
      }
  }

  @Override
  public void write(JsonWriter out, Date value) {
      if (value == null) {
          out.n();
          return;
      }

      String s;
      synchronized (this) {
          s = dateFormat.format(value);
      }
      out.A(s);
  }

}
