package app.json.sqltypes;

import e0.Gson;
import e0.TypeAdapter;
import e0.TypeAdapterFactory;
import l0.TypeToken;
import m0.JsonReader;
import m0.JsonWriter;

import java.sql.Timestamp;
import java.util.Date;

class SqlTimestampAdapter extends TypeAdapter<Timestamp> {
  static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
      @SuppressWarnings("unchecked") // we use a runtime check to make sure the 'T's equal
      @Override public <T> TypeAdapter<T> create(Gson converter, TypeToken<T> typeToken) {
          if (typeToken.c() != Timestamp.class) {
              return null;
          }

          // Delegates to the converter's java.util.Date adapter, so timestamps share its text
          // format.
          TypeAdapter<Date> dateTypeAdapter = converter.getAdapter(Date.class);
          return (TypeAdapter<T>) new SqlTimestampAdapter(dateTypeAdapter);
      }
  };

  private final TypeAdapter<Date> dateAdapter;

  private SqlTimestampAdapter(TypeAdapter<Date> dateAdapter) {
      this.dateAdapter = dateAdapter;
  }

  @Override
  public Timestamp read(JsonReader in) {
      Date date = dateAdapter.read(in);
      // Null from the date adapter stays null; otherwise its milliseconds become the Timestamp.
      return date != null ? new Timestamp(date.getTime()) : null;
  }

  @Override
  public void write(JsonWriter out, Timestamp value) {
      // Timestamp is a java.util.Date subclass, so the date adapter writes it directly.
      dateAdapter.write(out, value);
  }
}
