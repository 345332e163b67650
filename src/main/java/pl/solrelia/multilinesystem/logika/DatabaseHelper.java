/*
 * Creates the SQLite file at schema version 1 and builds its four tables in onCreate, using IF NOT
 * EXISTS so the statements can run again safely. onUpgrade drops stData, rebuilds the schema, then
 * drops line_configuration and rebuilds again. A version bump therefore empties those two tables
 * while stOTCData and calibration keep their rows.
 */
package pl.solrelia.multilinesystem.logika;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        // Raising this version number is what makes the framework call onUpgrade on an existing
        // database.
        super(context, "multilineDatabase.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase SQLiteDatabase) {
        SQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS stData("
                + " id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "identyfikator TEXT, data TEXT, godzina TEXT, exempted TEXT, average_speed TEXT, set_speed TEXT )");

        SQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS line_configuration( "
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "id_linii TEXT, "
                + "typ TEXT, "
                + "id_address TEXT, "
                + "opis TEXT, "
                + "ip_repetytor TEXT, "
                + "protokol TEXT, "
                + "parametry TEXT, "
                + "id_grupy TEXT, "
                + "model TEXT, "
                + "serial_number TEXT )");

        SQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS stOTCData( "
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "identyfikator TEXT, "
                + "Datetime DATETIME )");
        // Both columns are NOT NULL, so every insert into calibration must supply a date and a
        // result.
        SQLiteDatabase.execSQL(
                "CREATE TABLE IF NOT EXISTS calibration("
                        +" id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        +"calib_date TEXT NOT NULL,"
                        +"result INTEGER NOT NULL)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase SQLiteDatabase, int i, int i1) {
        SQLiteDatabase.execSQL("DROP TABLE IF EXISTS stData");
        onCreate(SQLiteDatabase);
        // The second onCreate is needed because this drop comes after the first rebuild; without
        // it line_configuration would not exist after an upgrade.
        SQLiteDatabase.execSQL("DROP TABLE IF EXISTS line_configuration");
        onCreate(SQLiteDatabase);
    }
}
