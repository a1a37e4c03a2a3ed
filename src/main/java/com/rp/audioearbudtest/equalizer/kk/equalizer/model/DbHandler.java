/*
 * Stores equalizer presets in one SQLite table, tbl_preset, inside the database
 * "bluetoothequalizer" at schema version 1. Each row holds a position, a name, three switch
 * values, three effect slider levels, five band slider levels and a device id string. getAllData
 * maps rows back into Presets by column index, AddPresets writes them by column name, and lookups
 * and deletes go by name, by device id or by both. The nested DatabaseManager enum keeps one
 * process-wide connection with an open/closed flag, and init must run before closeDatabase has
 * anything to close.
 */
package com.rp.audioearbudtest.equalizer.kk.equalizer.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DbHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "bluetoothequalizer";
    // Presets table name
    private static final String TABLE_NAME = "tbl_preset";
    private static final String NAMA = "nama";
    private static final String SLIDER0 = "slider0";
    private static final String SLIDER1 = "slider1";
    private static final String SLIDER2 = "slider2";
    private static final String SLIDER3 = "slider3";
    private static final String SLIDER4 = "slider4";
    private static final String BBSWITCH = "bbswitch";
    private static final String BBSLIDER = "bbslider";
    private static final String VIRSWITCH = "virswitch";
    private static final String VIRSLIDER = "virslider";
    private static final String LOUDSWITCH = "loudswitch";
    private static final String LOUDSLIDER = "loudslider";
    private static final String POS = "pos";
    private static final String DEVICE_ID = "device_id";

    public DbHandler(Context context) {
        // Schema version 1; raising this number makes the helper call onUpgrade on existing
        // installs.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters because getAllData reads by position: pos is 0, nama 1, the three
        // switches 2 to 4, the three effect sliders 5 to 7, slider0 to slider4 8 to 12, and
        // device_id 13. There is no primary key or unique constraint, so the same name or position
        // can be stored many times.
        db.execSQL("CREATE TABLE " + TABLE_NAME +
                "(" + POS + " INTEGER ," +
                NAMA + " TEXT ," +
                BBSWITCH + " INTEGER DEFAULT 0 ," +
                VIRSWITCH + " INTEGER DEFAULT 0 ," +
                LOUDSWITCH + " INTEGER DEFAULT 0 ," +
                BBSLIDER + " INTEGER," +
                VIRSLIDER + " INTEGER," +
                LOUDSLIDER + " INTEGER," +
                SLIDER0 + " INTEGER," +
                SLIDER1 + " INTEGER," +
                SLIDER2 + " INTEGER," +
                SLIDER3 + " INTEGER," +
                SLIDER4 + " INTEGER," +
                DEVICE_ID + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any upgrade discards every saved preset and recreates an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public List<Presets> getAllData() {
        List<Presets> presetList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " ORDER BY " + POS + " DESC";
        Log.i("DBsql", "query " + selectQuery);
        SQLiteDatabase db = this.getWritableDatabase();
        // On an empty table moveToFirst returns false and an empty list is returned.
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Presets pres = new Presets();
                pres.setPos(cursor.getInt(0));
                pres.setNama(cursor.getString(1));
                pres.setBbswitch(cursor.getInt(2));
                pres.setVirswitch(cursor.getInt(3));
                pres.setLoudswitch(cursor.getInt(4));
                pres.setBbslider(cursor.getInt(5));
                pres.setVirslider(cursor.getInt(6));
                // loudslider is a float in Presets but is read with getInt, so a stored 2.5 comes
                // back as 2.
                pres.setLoudslider(cursor.getInt(7));
                pres.setSlider0(cursor.getInt(8));
                pres.setSlider1(cursor.getInt(9));
                pres.setSlider2(cursor.getInt(10));
                pres.setSlider3(cursor.getInt(11));
                pres.setSlider4(cursor.getInt(12));
                pres.setIds(cursor.getString(13));
                // Adding preset to list
                presetList.add(pres);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // return preset list
        return presetList;
    }

    public boolean deleteTitle(String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every row with that name, for any device, and returns true when at least one row
        // was removed.
        return db.delete(TABLE_NAME, NAMA + "=?", new String[]{String.valueOf(name)}) > 0;
    }


    public void DeleteDataItem(String device_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes all presets tied to this device id; the deleted count is not reported.
        db.delete(TABLE_NAME, DEVICE_ID + "=?", new String[]{String.valueOf(device_id)});

    }


    public void AddPresets(Presets pres) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(POS, pres.getPos());
        values.put(NAMA, pres.getNama());
        // The switch getters return int, so the stored flag goes straight into the INTEGER column.
        values.put(BBSWITCH, pres.isBbswitch());
        values.put(VIRSWITCH, pres.isVirswitch());
        values.put(LOUDSWITCH, pres.isLoudswitch());
        values.put(BBSLIDER, pres.getBbslider());
        values.put(VIRSLIDER, pres.getVirslider());
        values.put(LOUDSLIDER, pres.getLoudslider());
        values.put(SLIDER0, pres.getSlider0());
        values.put(SLIDER1, pres.getSlider1());
        values.put(SLIDER2, pres.getSlider2());
        values.put(SLIDER3, pres.getSlider3());
        values.put(SLIDER4, pres.getSlider4());
        values.put(DEVICE_ID, pres.getIds());

        Log.d("DBsql", "add fav query " + values);
        db.insert(TABLE_NAME, null, values);
        // This connection is closed after the insert, so the next call to the helper opens a fresh
        // one.
        db.close();
    }


    /**
     * Returns an open cursor over all rows in no set order; the caller reads it and must close it.
     */
    public Cursor getDataItem() {
        String selectQuery = "SELECT * FROM " + TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery(selectQuery, null);
    }


    /**
     * Returns true when at least one row has both this device id and this name. Any exception,
     * such as a database that cannot be opened, yields false.
     */
    public boolean CheckFavourite_both(String device_id, String nama) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT * FROM " + TABLE_NAME +
                    " WHERE " + DEVICE_ID + "=?" +
                    " AND " + NAMA + "=?";

            Cursor cursor = db.rawQuery(selectQuery,
                    new String[]{String.valueOf(device_id), String.valueOf(nama)});

            if (cursor != null && cursor.getCount() != 0) {
                cursor.close();
                return true;
            }
            cursor.close();

        } catch (Exception e) {
        }
        return false;

    }

    /**
     * Same check as above, matching on device id alone.
     */
    public boolean CheckFavourite(String ids) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT * FROM " + TABLE_NAME +
                    " WHERE " + DEVICE_ID + "=?";
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(ids)});

            if (cursor != null && cursor.getCount() != 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        } catch (Exception e) {
        }
        return false;

    }


    /**
     * A single shared instance that keeps one connection open across the app.
     */
    public enum DatabaseManager {
        INSTANCE;
        private SQLiteDatabase db;
        private boolean isDbClosed = true;
        DbHandler dbHelper;

        /**
         * Initialize Database helper object (CAll This First)
         * Opens or Creates Database Only If Closed
         */
        public void init(Context context) {
            // A new helper is made on every call, but a connection is opened only while the flag
            // reads closed, so a repeated init keeps the first connection.
            dbHelper = new DbHandler(context);
            if (isDbClosed) {
                isDbClosed = false;
                db = dbHelper.getWritableDatabase();
            }
        }

        /**
         * To Check If Database Is Closed
         *
         * @return Returns True Is Database State Is Closed
         */
        public boolean isDatabaseClosed() {
            return isDbClosed;
        }

        /**
         * Database Will Be Closed Only If It Is Open
         */
        public void closeDatabase() {
            // Closes the connection and its helper only once and marks the state closed, so a
            // later init opens a new connection.
            if (!isDbClosed && db != null) {
                isDbClosed = true;
                db.close();
                dbHelper.close();
            }
        }
    }
}
