/*
 * Reads and writes the application's SQLite database through a DatabaseHelper, covering line
 * device configuration, stored test results, timestamped test entries used for counting, and
 * calibration records. open() must be called first: it creates the helper and keeps its writable
 * database in db, which the query, update and delete methods use. The add methods other than
 * addCalibration instead ask the helper for a writable database on each call. Most inserts report
 * success or failure to the user with a Toast on the activity held by ContextsHandle.
 */
package pl.solrelia.multilinesystem.logika;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import pl.project13.core.util.Pair;
import pl.solrelia.mcv.inspectionData.cST;
import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.common_values.LineDevice;
import pl.solrelia.multilinesystem.singletons.ContextsHandle;

public class DatabaseAdapter {
    private DatabaseHelper databaseHelper;
    private SQLiteDatabase db;
    private Context context;

    public DatabaseAdapter(Context context) {
        this.context = context;
    }

    /**
     * If getWritableDatabase throws, a Toast shows the message and this adapter is still returned
     * with db unassigned, so callers cannot tell from the return value whether opening worked.
     */
    public DatabaseAdapter open() {

        databaseHelper = new DatabaseHelper(context);
        try {
            db = databaseHelper.getWritableDatabase();
        } catch (SQLException e) {
            Toast.makeText(ContextsHandle.getInstance().appCompatActivity,
                    "Blad bazy danych " + "\n" + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }

        return this;
    }
    /**
     * Closes the helper, which also closes db, so this needs a prior open() call.
     */
    public void close() {
        databaseHelper.close();
    }

    public void setOtclanDefaultLineConfig(String lineName) {
        // Writes one SPM-1000 device row for the given line with every other field empty; because
        // it goes through addDevice, it also shows that method's Toast.
        addDevice(lineName, "SPM-1000", "192.168.0.87", "", "", "", "", "", "", "");
    }

    /**
     * Rows come back in the order the query yields them, and the result is empty if the line has
     * no devices. getColumnIndexOrThrow throws if a column is missing. ipAddress is read from the
     * id_address column.
     */
    public List<LineDevice> getAllDevicesFromLine(String lineId) {
        List<LineDevice> devices = new ArrayList<>();
        String selectQuery = "SELECT * FROM line_configuration WHERE id_linii = ?";
        String[] selectionArgs = {lineId};
        Cursor cursor = db.rawQuery(selectQuery, selectionArgs);

        if (cursor.moveToFirst()) {
            do {
                LineDevice device = new LineDevice();

                device.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                device.lineId = cursor.getString(cursor.getColumnIndexOrThrow("id_linii"));
                device.type = cursor.getString(cursor.getColumnIndexOrThrow("typ"));
                device.ipAddress = cursor.getString(cursor.getColumnIndexOrThrow("id_address"));
                device.description = cursor.getString(cursor.getColumnIndexOrThrow("opis"));
                device.repIp = cursor.getString(cursor.getColumnIndexOrThrow("ip_repetytor"));
                device.protocol = cursor.getString(cursor.getColumnIndexOrThrow("protokol"));
                device.parameters = cursor.getString(cursor.getColumnIndexOrThrow("parametry"));
                device.stage = cursor.getString(cursor.getColumnIndexOrThrow("id_grupy"));
                device.model = cursor.getString(cursor.getColumnIndexOrThrow("model"));
                device.serialNo = cursor.getString(cursor.getColumnIndexOrThrow("serial_number"));

                devices.add(device);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return devices;
    }
    /**
     * Returns the number of rows removed, which is 0 when no row has that id.
     */
    public int deleteLineDeviceById(int deviceId) {
        return db.delete(
                "line_configuration",
                "id = ?",
                new String[]{String.valueOf(deviceId)}
        );
    }

    /**
     * Matches on id_linii, so every device of that line is deleted; returns how many rows went.
     */
    public int deleteLineByLineName(String lineId) {
        return db.delete(
                "line_configuration",
                "id_linii = ?",
                new String[]{lineId}
        );
    }

    /**
     * Rewrites id_linii on every row of the old line, which moves all its devices to the new name
     * at once.
     */
    public void updateLineId(String oldLineId, String newLineId) {
        ContentValues values = new ContentValues();
        values.put("id_linii", newLineId);
        db.update("line_configuration", values, "id_linii = ?", new String[]{oldLineId});
    }

    /**
     * The filter is the device type alone, so every row of that type on every line gets the new
     * address.
     */
    public void updateDeviceIp(String deviceType, String newIpAddress) {
        ContentValues values = new ContentValues();
        values.put("id_address", newIpAddress);
        db.update("line_configuration", values, "typ = ?", new String[]{deviceType});
    }

    public void deleteTableLineConfig(){
        // A null WHERE clause deletes every row in the table.
        db.delete("line_configuration",null, null);
    }

    public void addDevice(String lineId, String deviceType, String deviceIp, String deviceDescription,
                          String repIp, String protocol, String params, String stage, String model,
                          String serialNumber)
    {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues deviceData = new ContentValues();

        deviceData.put("id_linii", lineId);
        deviceData.put("typ", deviceType);
        deviceData.put("id_address", deviceIp);
        deviceData.put("opis", deviceDescription);
        deviceData.put("ip_repetytor", repIp);
        deviceData.put("protokol", protocol);
        deviceData.put("parametry", params);
        deviceData.put("id_grupy", stage);
        deviceData.put("model", model);
        deviceData.put("serial_number", serialNumber);

        // insert returns -1 on failure, which selects the error Toast; any other value is the new
        // row id.
        long result = db.insert("line_configuration", null, deviceData);
        if(result == -1) {
            Toast.makeText(ContextsHandle.getInstance().appCompatActivity,
                    R.string.error_while_adding_test_database, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(ContextsHandle.getInstance().appCompatActivity,
                    R.string.test_added_successfully, Toast.LENGTH_LONG).show();
        }
    }

    public void addStTest(cST testData, String productionId) {
        LocalDateTime currentDateTime = LocalDateTime.now();

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues testRecord = new ContentValues();
        testRecord.put("identyfikator", productionId);
        // LocalDate.toString gives yyyy-MM-dd in the device's local time, which matches the exact
        // data filter in getResults.
        testRecord.put("data", currentDateTime.toLocalDate().toString());
        // The time is always written as HH:mm:ss, so 14:05:09.731 is stored as "14:05:09" and
        // 14:05:00 as "14:05:00". This matters for the text comparison in getResults.
        testRecord.put("godzina", currentDateTime.toLocalTime().truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        testRecord.put("exempted", testData.exempted);
        testRecord.put("average_speed", testData.averageResult);
        testRecord.put("set_speed", testData.setSpeed);
        long resultId = db.insert("stData", null, testRecord);
        if(resultId == -1) {
            Toast.makeText(ContextsHandle.getInstance().appCompatActivity,
                    "Błąd dodania badania do bazy danych", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(ContextsHandle.getInstance().appCompatActivity,
                    "Badanie dodano pomyślnie", Toast.LENGTH_LONG).show();
        }
    }
        /**
         * Records only the production id and a UTC timestamp, as input for the count in
         * testyWykonaneWCiaguPolGodziny.
         */
        public void addStOtcLanTest(String productionId) {

        // The UTC "yyyy-MM-dd HH:mm:ss" text uses the same form as SQLite's datetime('now'), which
        // is also UTC, so the string comparison in the count query is chronological.
        String currentTimeStamp = OffsetDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        ContentValues testRecord = new ContentValues();
        testRecord.put("identyfikator", productionId);
        testRecord.put("Datetime", currentTimeStamp);
        db.insert("stOTCData", null, testRecord);
    }
    /**
     * Counts this id's entries from the last 30 minutes. At 12:30:00 UTC the cutoff is 12:00:00,
     * so an entry from 12:10:00 counts and one from 11:59:59 does not.
     */
    public int testyWykonaneWCiaguPolGodziny(String productionId) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String query = "SELECT COUNT(*) FROM stOTCData " +
                "WHERE identyfikator = ? AND Datetime >= datetime('now', '-30 minutes')";

        Cursor cursor = db.rawQuery(query, new String[]{productionId});
        int result = 0;

        // COUNT(*) always yields one row, so result is 0 rather than missing when nothing matches.
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Each non-null argument adds one filter and a null one leaves that filter out, so passing all
     * nulls returns every stData row. The identifier matches as a case-insensitive substring, the
     * date must match exactly, and godzina is a lower bound compared as text. The bound must also
     * be zero-padded: "09:05:00" correctly excludes "08:59:59", but "9:05" would sort after
     * "10:00:00".
     */
    public String getResults(String identyfikator, String data, String godzina) {
        System.out.println(identyfikator + ";" + data + ";" + godzina);
        StringBuilder formattedResults = new StringBuilder();
        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        // WHERE 1=1 lets every optional filter start with AND, whichever filters are present.
        StringBuilder queryBuilder = new StringBuilder("SELECT * FROM stData WHERE 1=1");
        ArrayList<String> params = new ArrayList<>();

        if (identyfikator != null) {
            queryBuilder.append(" AND identyfikator LIKE ? COLLATE NOCASE");
            params.add("%" + identyfikator + "%");
        }

        if (data != null) {
            queryBuilder.append(" AND data = ?");
            params.add(data);
        }

        if (godzina != null) {
            queryBuilder.append(" AND godzina >= ?");
            params.add(godzina);
        }

        // Placeholders and values are appended in the same branches, so their order always
        // matches.
        String[] selectionArgs = params.toArray(new String[0]);
        Cursor cursor = db.rawQuery(queryBuilder.toString(), selectionArgs);
        int resultCount = cursor.getCount();
        System.out.println("Znaleziono wyników: " + resultCount);

        // Each row becomes "id | date time | [EX |] avg/set km/h" followed by a blank line. An
        // empty string means no rows matched.
        while (cursor.moveToNext()) {
            List<String> record = new ArrayList<>();
            record.add(getSafeString(cursor, "identyfikator"));
            record.add(getSafeString(cursor, "data") + " " + getSafeString(cursor, "godzina"));

            String exempted = getSafeString(cursor, "exempted");
            // EX is added for any stored value other than "" or "0", for example "1" or "true".
            if (!exempted.isEmpty() && !exempted.equals("0")) record.add("EX");

            String avgSpeed = getSafeString(cursor, "average_speed");
            String setSpeed = getSafeString(cursor, "set_speed");
            record.add(avgSpeed + "/" + setSpeed + " km/h");

            formattedResults.append(String.join(" | ", record)).append("\n\n");
        }

        cursor.close();
        return formattedResults.toString();
    }

    /**
     * Returns "" when the cursor has no such column, otherwise whatever getString gives for that
     * column.
     */
    private String getSafeString(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        return index != -1 ? cursor.getString(index) : "";
    }

    /**
     * The date is stored as ISO-8601 text from LocalDateTime.toString, which getAllCalibrations
     * reads back with LocalDateTime.parse. The result is stored as 1 or 0.
     */
    public void addCalibration(LocalDateTime calibDate, boolean result){
        ContentValues contentValues = new ContentValues();
        contentValues.put("calib_date",calibDate.toString());
        contentValues.put("result",result ? 1 : 0);
        db.insert("calibration",null, contentValues);
    }

    public List<Pair<LocalDateTime, Boolean>> getAllCalibrations() {
        List<Pair<LocalDateTime, Boolean>> calibrations = new ArrayList<>();

        // Sorting these ISO strings as text puts the newest calibration first.
        String selectQuery = "SELECT calib_date, result FROM calibration ORDER BY calib_date DESC";
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                String dateString = cursor.getString(0);
                int resultInt = cursor.getInt(1);
                LocalDateTime calibDate = LocalDateTime.parse(dateString);
                // Any stored value other than 1 is read as a failed calibration.
                boolean result = (resultInt == 1);
                calibrations.add(new Pair<>(calibDate, result));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return calibrations;
    }
    public  String getDataOstatniejKalibracji(){
        String datetime ="";
        // MAX over the ISO text picks the latest successful calibration. With none, SQLite still
        // returns one row holding NULL, so the method returns null rather than "".
        String selectQuery = "SELECT  MAX(calib_date)  FROM calibration WHERE result = 1";
        Cursor cursor = db.rawQuery(selectQuery,null);
        if(cursor.moveToFirst()){
            datetime= cursor.getString(0);
        }
        cursor.close();
        return datetime;
    }
}
