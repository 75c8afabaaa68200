/*
 * Opens the app's info.db at schema version 1 and creates the single table id on first use.
 * onUpgrade does nothing, so raising the version leaves the schema unchanged.
 */
package com.lorsator.installertool.ecuModel.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class InfoDbHelper extends SQLiteOpenHelper {

    InfoDbHelper(Context context) {
        super(context, "info.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table id (id varchar(12) primary key,ecu_id varchar(12) , visible integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
