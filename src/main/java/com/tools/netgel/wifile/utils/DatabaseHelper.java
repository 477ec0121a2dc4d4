/*
 * Persists the app's settings in a table named Settings inside a SQLite database called "WiFile"
 * at schema version 4. The first getWritableDatabase call from any accessor opens the database,
 * which runs onCreate to build and seed the table or onUpgrade to add columns an older file lacks.
 * Each getter selects every row and keeps the value from the last row read, falling back to a
 * fixed default when the table is empty or the read throws. Each setter writes its column on every
 * row. Failures are printed and handed to Logger, so no accessor throws to its caller.
 */
package com.tools.netgel.wifile.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Package-private, so only classes in this package can construct it; the version 4 passed here
     * is compared with the version stored in the file to decide whether onUpgrade runs.
     */
    DatabaseHelper(Context context) {
        super(context, "WiFile", null, 4);
    }

    /**
     * Path relative to the external storage root; Logger appends it to build both the directory it
     * prunes and the log file path, and being public and non-final it can be reassigned at run
     * time.
     */
    public static String logDirectory = "/WiFile/Log";

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no key; the accessors treat it as a single row, since setters update all
        // rows and getters keep the last one.
        db.execSQL("CREATE TABLE Settings ( Language_Code TEXT, Password_Enable INTEGER, Password TEXT, Initial_Directory TEXT, Theme_ID INTEGER, Https_Enable INTEGER, Port INTEGER)");
        // Seeds the single row: password off, no password, language or start directory (their
        // getters then fall back), theme 2, HTTPS off, port 8080.
        db.execSQL("insert into Settings(Language_Code, Password_Enable, Password, Initial_Directory, Theme_ID, Https_Enable, Port) values(null, 0, null, null, 2, 0, 8080)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Each column is checked before it is added because SQLite's ALTER TABLE ADD COLUMN fails
        // when the column already exists, so an upgrade from a file that already has one of them
        // skips just that step.
        if (newVersion > oldVersion) {
            if (!columnExists(db, "Settings", "Https_Enable"))
                    db.execSQL("ALTER TABLE Settings ADD COLUMN Https_Enable INTEGER DEFAULT 0");

            if (!columnExists(db, "Settings", "Initial_Directory"))
                    db.execSQL("ALTER TABLE Settings ADD COLUMN Initial_Directory TEXT DEFAULT null");
        }

    }

    private boolean columnExists(SQLiteDatabase db, String table, String column)
    {
        // LIMIT 0 returns no rows but still carries the result's column list, so the column can be
        // looked up without reading any data; getColumnIndex gives -1 for an absent name.
        Cursor cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(column);
            cursor.close();
            if (columnIndex != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns Password_Enable from the last row, or 0 when the table is empty or the read fails.
     */
    public Integer getPasswordEnable() {
        Integer passwordEnable = 0;
        try {
            // Opening through getWritableDatabase even for a read lets SQLiteOpenHelper create or
            // upgrade the schema on first use.
            SQLiteDatabase db = this.getWritableDatabase();
            String query = "SELECT * FROM Settings";
            Cursor cursor = db.rawQuery(query, null);
            // moveToFirst is false on an empty table, which leaves the default in place; otherwise
            // every row is visited and the last one's value wins.
            if (cursor.moveToFirst()) {
                do {
                    passwordEnable = cursor.getInt(
                            cursor.getColumnIndex("Password_Enable"));
                }
                while(cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log("DBWiFile.GetPasswordEnable", ex.getMessage());
        }
        return passwordEnable;
    }

    /**
     * No where clause is given, so every row in Settings receives the value; with the single
     * seeded row that is the one stored setting.
     */
    public void setPasswordEnable(Integer passwordEnable) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("Password_Enable", passwordEnable);
            db.update("Settings", cv, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log("DBWiFile.ModifyPasswordEnable", ex.getMessage());
        }
    }

    /**
     * Unlike the integer getters, null cells are skipped here, so the result is the last non-null
     * Password, or null when none is stored or the read fails.
     */
    public String getPassword() {
        String password = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String query = "SELECT * FROM Settings";
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    String tmp = cursor.getString(
                            cursor.getColumnIndex("Password"));
                    if (tmp != null)
                        password = tmp;
                }
                while(cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log("DBWiFile.GetPassword", ex.getMessage());
        }
        return password;
    }

    /**
     * Passing null stores NULL, which getPassword then reports as null.
     */
    public void setPassword(String password) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("Password", password);
            db.update("Settings", cv, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log("DBWiFile.ModifyPassword", ex.getMessage());
        }
    }

    /**
     * Falls back to the device locale as language_country, for example "en_US", when the stored
     * code is null, the table is empty, or the read fails.
     */
    public String getLanguage() {

        // Computed before the query so it is also the result when the read throws; a default
        // locale without a country yields a trailing underscore, for example "en_".
        String language = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String query = "SELECT * FROM Settings";
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    String tmp = cursor.getString(
                            cursor.getColumnIndex("Language_Code"));
                    if (tmp != null)
                        language = tmp;
                }
                while(cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log("DBWiFile.GetLanguage", ex.getMessage());
        }
        return language;
    }

    /**
     * Storing null clears the code, so getLanguage falls back to the device locale again.
     */
    public void setLanguage(String language) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("Language_Code", language);
            db.update("Settings", cv, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log("DBWiFile.ModifyLanguage", ex.getMessage());
        }
    }

    /**
     * Returns the last non-null Initial_Directory, or null when none is set, as in a freshly
     * seeded row, or when the read fails.
     */
    public String getInitialDirectory() {
        String directory = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String query = "SELECT * FROM Settings";
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    String tmp = cursor.getString(
                            cursor.getColumnIndex("Initial_Directory"));
                    if (tmp != null)
                        directory = tmp;
                }
                while(cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log("DBWiFile.GetInitialDirectory", ex.getMessage());
        }
        return directory;
    }

    public void setInitialDirectory(String directory) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("Initial_Directory", directory);
            db.update("Settings", cv, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log("DBWiFile.ModifyInitialDirectory", ex.getMessage());
        }
    }

    /**
     * The default of 1 applies only when the table is empty or the read fails; a freshly created
     * row holds 2.
     */
    public Integer getThemeId() {
        Integer theme = 1;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String query = "SELECT * FROM Settings";
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    theme = cursor.getInt(
                            cursor.getColumnIndex("Theme_ID"));
                }
                while(cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log("DBWiFile.GetTheme", ex.getMessage());
        }
        return theme;
    }

    public void setThemeId(Integer themeId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("Theme_ID", themeId);
            db.update("Settings", cv, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log("DBWiFile.ModifyTheme", ex.getMessage());
        }
    }

    /**
     * Returns the last row's Https_Enable, or 0 when the table is empty or the read fails,
     * matching the column default used when onUpgrade adds it.
     */
    public Integer getHttpsEnable() {
        int enable = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String query = "SELECT * FROM Settings";
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    enable = cursor.getInt(
                            cursor.getColumnIndex("Https_Enable"));
                }
                while(cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log("DBWiFile.GetHttpsEnable", ex.getMessage());
        }
        return enable;
    }

    public void setHttpsEnable(Integer httpsEnable) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("Https_Enable", httpsEnable);
            db.update("Settings", cv, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log("DBWiFile.ModifyHttpsEnable", ex.getMessage());
        }
    }

    /**
     * 8080 matches the seeded value, so an empty table or a failed read gives the same port as a
     * fresh install.
     */
    public int getPort() {
        int port = 8080;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String query = "SELECT * FROM Settings";
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    port = cursor.getInt(
                            cursor.getColumnIndex("Port"));
                }
                while(cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log("DBWiFile.GetPort", ex.getMessage());
        }
        return port;
    }

    public void setPort(int port) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("Port", port);
            db.update("Settings", cv, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log("DBWiFile.ModifyPort", ex.getMessage());
        }
    }
}
