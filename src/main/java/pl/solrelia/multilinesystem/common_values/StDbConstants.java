/*
 * Holds the string names of the SQLite database file, its tables and their columns, plus the
 * schema version, so that SQL elsewhere can refer to them by constant. Constants are grouped by
 * table: line configuration, the stData tables and calibration.
 */
package pl.solrelia.multilinesystem.common_values;

public class StDbConstants {
    // Baza Danych - Ogólne
    public static final String DATABASE_NAME = "multilineDatabase.db";
    public static final int DATABASE_VERSION = 1;

    // Tabela: Konfiguracja Linii
    public static final String LINE_CONFIG_TABLE_NAME = "line_configuration";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_IDENTYFIKATOR = "identyfikator";
    public static final String COLUMN_LINE_ID = "id_linii";
    public static final String COLUMN_MODEL = "model";
    /**
     * SQL built from this constant uses the string value id_address, which differs from the
     * constant's name.
     */
    public static final String COLUMN_IP_ADDRESS = "id_address";
    public static final String COLUMN_TYPE = "typ";
    public static final String COLUMN_PROTOCOL = "protokol";
    public static final String COLUMN_SERIAL_NO = "serial_number";
    public static final String COLUMN_STAGE = "id_grupy";
    public static final String COLUMN_PARAMETERS = "parametry";
    public static final String COLUMN_EXEMPTED = "exempted";
    public static final String COLUMN_DESCRIPTION = "opis";
    public static final String COLUMN_REP_IP = "ip_repetytor";

    // Tabele stData
    public static final String ST_OTC_BADANIA = "stOTCData";
    public static final String ST_TABLE_NAME = "stData";
    /**
     * COLUMN_DATE (Datetime), COLUMN_DATA (data) and COLUMN_GODZINA are three different columns,
     * and the first two differ by a single letter in their names.
     */
    public static final String COLUMN_DATE = "Datetime";
    public static final String COLUMN_GODZINA = "godzina";
    public static final String COLUMN_DATA = "data";
    public static final String COLUMN_SET_SPEED = "set_speed";
    public static final String COLUMN_AVERAGE_SPEED = "average_speed";
    public static final String COLUMN_RESULT = "result";

    // Tabela: Kalibracja
    public static final String CALIB_TABLE_NAME = "calibration";
    public static final String COLUMN_CALIB_DATE = "calib_date";
}
