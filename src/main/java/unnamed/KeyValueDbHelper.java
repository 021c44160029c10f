/*
 * Stores single string values in one SQLite table whose name, column names and SQL text all come
 * from decoded strings. The database file is named from the caller's name plus a decoded suffix,
 * at schema version 1. query runs raw SQL behind a decoded prefix, and readFirstColumn uses it to
 * read one named column of the first row. insertValue adds a row and updateValue changes the value
 * column of the rows matching a bound id.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class KeyValueDbHelper extends SQLiteOpenHelper {

    public static final String tableName = StringDecoder.decode("", "");

    public KeyValueDbHelper(Context context, String name) {
        // Version 1 means onUpgrade runs only if a helper is later opened with a higher version
        // number.
        super(context, name + StringDecoder.decode("", ""), null, 1);
    }

    public Cursor query(String sql) {
        // The caller's SQL is appended verbatim after a decoded prefix, and no bind arguments are
        // passed.
        return getReadableDatabase().rawQuery(StringDecoder.decode("", "") + sql, null);
    }

    public String readFirstColumn() {
        try (Cursor c = query(StringDecoder.decode("", ""))) {
            // With no rows the cursor stays before the first row and getString throws, while
            // try-with-resources still closes the cursor.
            c.moveToFirst();
            return c.getString(c.getColumnIndex(StringDecoder.decode("", "")));
        }
    }

    public boolean insertValue(String value) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(StringDecoder.decode("", ""), value);
        long insert = writableDatabase.insert(tableName, null, contentValues);
        // insertValue closes the database after writing, and updateValue leaves it open.
        writableDatabase.close();
        // SQLiteDatabase.insert returns -1 on failure, so true means a row id was assigned.
        return insert != -1;
    }

    public boolean updateValue(String _id, String _value) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(StringDecoder.decode("", ""), _value);
        // The decoded where clause takes _id as its only bound argument, and true means at least
        // one row changed.
        return writableDatabase.update(tableName, contentValues, StringDecoder.decode("", ""), new String[]{_id}) > 0;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(StringDecoder.decode("", ""));
    }

    @Override
    public void onUpgrade(SQLiteDatabase _db, int _old, int _new) {
        _db.execSQL(StringDecoder.decode("", ""));
    }
}
