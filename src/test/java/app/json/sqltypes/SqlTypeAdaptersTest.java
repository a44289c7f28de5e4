/*
 * Checks the Gson adapters for java.sql Date, Time and Timestamp that SqlTypeAdapters supplies as
 * type adapter factories. One Gson built from the three default factories serves the round-trip,
 * null and malformed-input tests. The last test builds its own Gson from pattern-based factories
 * made by the date tokens. Expected text is produced with SimpleDateFormat in the JVM's default
 * locale, so the assertions hold under any locale.
 */
package app.json.sqltypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import org.junit.Test;

public class SqlTypeAdaptersTest {

    private final Gson gson = new GsonBuilder()
            .registerTypeAdapterFactory(SqlTypeAdapters.sqlDateFactory)
            .registerTypeAdapterFactory(SqlTypeAdapters.sqlTimeFactory)
            .registerTypeAdapterFactory(SqlTypeAdapters.sqlTimestampFactory)
            .create();

    @Test
    public void sqlTypesRoundTripAndNulls() {
        Date date = Date.valueOf("2026-12-16");
        String json = gson.toJson(date);
        // The date is expected as a quoted medium-style string of month abbreviation, day and
        // year, and it must parse back to an equal Date.
        assertEquals("\"" + new SimpleDateFormat("MMM d, yyyy").format(date) + "\"", json);
        assertEquals(date, gson.fromJson(json, Date.class));

        Time time = Time.valueOf("13:45:30");
        json = gson.toJson(time);
        // hh is the 12-hour clock, so 13:45:30 is written as 01:45:30 followed by the locale's
        // am/pm marker, and reading it back must still give 13:45:30.
        assertEquals("\"" + new SimpleDateFormat("hh:mm:ss a").format(time) + "\"", json);
        assertEquals(time, gson.fromJson(json, Time.class));

        Timestamp timestamp = Timestamp.valueOf("2026-12-16 13:45:30");
        Timestamp read = gson.fromJson(gson.toJson(timestamp), Timestamp.class);
        // The class is asserted on its own, so a read that yields any other type fails with a
        // clear message before equality is checked.
        assertEquals(Timestamp.class, read.getClass());
        assertEquals(timestamp, read);

        // Nulls pass through both ways: a null Date writes the JSON literal null, and that literal
        // reads back as a null Time.
        assertEquals("null", gson.toJson(null, Date.class));
        assertNull(gson.fromJson("null", Time.class));
    }

    @Test
    public void malformedTextNamesTextAndPath() {
        for (Class<?> type : new Class<?>[] {Date.class, Time.class}) {
            try {
                // Array.newInstance(type, 0).getClass() gives Date[].class or Time[].class, so the
                // bad string sits at JSON path $[0]; the error message must quote the text and
                // name that path.
                gson.fromJson("[\"soon\"]", java.lang.reflect.Array.newInstance(type, 0).getClass());
                fail(type.getName());
            } catch (JsonSyntaxException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("'soon'") && e.getMessage().contains("$[0]"));
            }
        }
    }

    @Test
    public void dateTokensMakeFactoriesForSqlTypes() {
        Gson custom = new GsonBuilder()
                .registerTypeAdapterFactory(SqlTypeAdapters.DATE_TOKEN.createAdapterFactory("yyyy-MM-dd"))
                .registerTypeAdapterFactory(SqlTypeAdapters.TIMESTAMP_TOKEN.createAdapterFactory("yyyy-MM-dd HH:mm"))
                .create();
        // The custom patterns replace the default format: plain yyyy-MM-dd text parses to a Date,
        // and a timestamp pattern without seconds yields 13:45 with zero seconds, hence the :00 in
        // the expected value.
        Date date = custom.fromJson("\"2026-12-16\"", Date.class);
        assertEquals(Date.valueOf("2026-12-16"), date);
        Timestamp timestamp = custom.fromJson("\"2026-12-16 13:45\"", Timestamp.class);
        assertEquals(Timestamp.valueOf("2026-12-16 13:45:00"), timestamp);
    }
}
