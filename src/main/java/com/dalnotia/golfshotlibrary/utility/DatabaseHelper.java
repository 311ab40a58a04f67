package com.dalnotia.golfshotlibrary.utility;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalnotia.golfshotlibrary.R;

import java.io.File;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Opens the app's database at Constants.DB_PATH. When the file is first created, the schema and
 * seed rows of the raw resource golfshot (plain SQL, statements ended by ';' at a line's end,
 * comment lines starting with --) are run on it.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final int VERSION = 1;

    private static DatabaseHelper sHelper;
    private static SQLiteDatabase sRoundMemory;

    private final Context mContext;
    private final String mPath;

    private DatabaseHelper(Context context, String path) {
        super(context, path, null, VERSION);
        mContext = context;
        mPath = path;
    }

    /**
     * The database of the current application; a new application or path opens its own.
     */
    public static synchronized SQLiteDatabase getDB() {
        GolfshotGPSApplication app = GolfshotGPSApplication.getSharedApplication();
        if (sHelper == null || sHelper.mContext != app || !sHelper.mPath.equals(Constants.DB_PATH)) {
            sHelper = new DatabaseHelper(app, Constants.DB_PATH);
        }
        return sHelper.getWritableDatabase();
    }

    /**
     * The rows of a query as the models' parsers read them: a root element holding one element per
     * row, each column an element named by its label with the text of its value (doubles with '.',
     * flags as stored). A null column is left out. Values are given as parameters.
     */
    public static String queryXml(String root, String row, String sql, String... args) {
        StringBuilder xml = new StringBuilder("<").append(root).append(">");
        try (Cursor cursor = getDB().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                xml.append("<").append(row).append(">");
                appendColumns(xml, cursor);
                xml.append("</").append(row).append(">");
            }
        }
        return xml.append("</").append(root).append(">").toString();
    }

    /**
     * The first row of a query as one element named root, its columns as in queryXml; an empty
     * root when there is no row.
     */
    public static String queryRowXml(String root, String sql, String... args) {
        StringBuilder xml = new StringBuilder("<").append(root).append(">");
        try (Cursor cursor = getDB().rawQuery(sql, args)) {
            if (cursor.moveToFirst()) {
                appendColumns(xml, cursor);
            }
        }
        return xml.append("</").append(root).append(">").toString();
    }

    private static void appendColumns(StringBuilder xml, Cursor cursor) {
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            if (!cursor.isNull(i)) {
                String name = cursor.getColumnName(i);
                // A double keeps all its digits; the cursor's own text of it keeps six.
                String value = cursor.getType(i) == Cursor.FIELD_TYPE_FLOAT ? Double.toString(cursor.getDouble(i))
                        : cursor.getString(i);
                xml.append("<").append(name).append(">").append(XmlUtility.encode(value))
                        .append("</").append(name).append(">");
            }
        }
    }

    /**
     * The round memory: the aerial images cached for rounds, one item row each, in a database of
     * its own beside the app's.
     */
    public static synchronized SQLiteDatabase getRoundMemoryDB() {
        String path = new File(new File(Constants.DB_PATH).getParentFile(), "roundmemory.db").getPath();
        if (sRoundMemory == null || !sRoundMemory.isOpen() || !sRoundMemory.getPath().equals(path)) {
            sRoundMemory = SQLiteDatabase.openOrCreateDatabase(path, null);
            sRoundMemory.execSQL("CREATE TABLE IF NOT EXISTS item (name TEXT PRIMARY KEY, created INTEGER NOT NULL DEFAULT 0)");
        }
        return sRoundMemory;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try (InputStream in = mContext.getResources().openRawResource(R.raw.golfshot);
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter(";\\s*(\\n|$)")) {
            while (scanner.hasNext()) {
                String statement = scanner.next().replaceAll("(?m)^--.*$", "").trim();
                if (statement.length() > 0) {
                    db.execSQL(statement);
                }
            }
        } catch (java.io.IOException ex) {
            throw new IllegalStateException("Schema not readable.", ex);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
