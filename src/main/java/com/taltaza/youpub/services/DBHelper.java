/*
 * Keeps beer ratings in a local SQLite database whose single table stores an integer rating
 * against a beer id. SQLiteOpenHelper opens the file on the first getWritableDatabase or
 * getReadableDatabase call and runs onCreate once, when the file is new. insertVoto adds rows,
 * updateVoto rewrites matching rows, and getVoto reads them back.
 */
package com.taltaza.youpub.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "Voti.db";
    public static final String VOTI_TABLE_NAME = "voti";
    public static final String VOTI_COLUMN_ID = "_id";
    public static final String VOTI_COLUMN_BIRRA_ID = "birra_id";
    public static final String VOTI_COLUMN_VOTO_BIRRA = "birra_voto";
    private static final int DATABASE_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it out. birra_id
        // has no unique constraint.
        db.execSQL("CREATE TABLE " + VOTI_TABLE_NAME + "(" + VOTI_COLUMN_ID + " INTEGER PRIMARY KEY, " + VOTI_COLUMN_BIRRA_ID + " INTEGER, " + VOTI_COLUMN_VOTO_BIRRA + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    public boolean insertVoto (Integer birra_id, Integer voto) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(VOTI_COLUMN_BIRRA_ID, birra_id);
        contentValues.put(VOTI_COLUMN_VOTO_BIRRA, voto);
        // A second insert for the same birra_id adds another row; the method returns true
        // regardless of insert's result.
        db.insert(VOTI_TABLE_NAME, null, contentValues);
        return true;
    }

    public boolean updateVoto (Integer birra_id, Integer voto) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(VOTI_COLUMN_BIRRA_ID, birra_id);
        contentValues.put(VOTI_COLUMN_VOTO_BIRRA, voto);
        // Changes every row with this birra_id and adds none when no row matches. A null birra_id
        // throws NullPointerException when it is unboxed for the selection argument.
        db.update(VOTI_TABLE_NAME, contentValues, VOTI_COLUMN_BIRRA_ID + " = ? ", new String[] { Integer.toString(birra_id) } );
        return true;
    }

    public Cursor getVoto(Integer birra_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("SELECT * FROM " + VOTI_TABLE_NAME + " WHERE " + VOTI_COLUMN_BIRRA_ID + "=?", new String[] {Integer.toString(birra_id)});
        // The caller owns the returned cursor and must close it; after repeated inserts it can
        // hold more than one row for the same beer.
        return res;
    }
}
