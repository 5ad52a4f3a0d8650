/*
 * Stores categories in a local SQLite table and reads back the children of a parent category. Each
 * read returns four parallel lists, which callers index by position.
 */
package com.jaltelio.elattar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "DamMarket.db";
    public DBHelper(Context context)
    {
        // Schema version 1; onUpgrade does nothing, so a version change would not alter the table.
        super(context, DATABASE_NAME , null, 1);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS keeps this from failing if the table is already present.
        db.execSQL("CREATE TABLE IF NOT EXISTS CATS(ID INTEGER,FATHERCATID INTEGER,CATNAME VARCHAR,CATPIC BLOB,HASCHILD TEXT)");
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


    }
    public void execSQL(String query)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(query);
    }
    /**
     * The result of db.insert is not checked; the method returns true whatever it reports.
     */
    public boolean InsertCat(int ID , String CatName,int FatherCatID, byte[] CatImage,String HasChild)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ID",ID);
        contentValues.put("CATNAME",CatName);
        contentValues.put("FATHERCATID",FatherCatID);
        contentValues.put("CATPIC",CatImage);
        contentValues.put("HASCHILD",HasChild);
        db.insert("CATS", null, contentValues);
        return true;
    }

    /**
     * Returns a list of four lists in fixed order: IDs, names, pictures, has-child flags. Index i
     * in each refers to the same row, and all four are empty when no row matches.
     */
    public ArrayList<ArrayList> GetCats(int FatherCatID) {
        ArrayList<ArrayList> AllCats = new ArrayList<ArrayList>();
        ArrayList IDs = new ArrayList();
        ArrayList Names = new ArrayList();
        ArrayList HasChilds = new ArrayList();
        ArrayList Pics = new ArrayList();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select ID,CATNAME,CATPIC,HASCHILD From Cats where FatherCatID='"+FatherCatID+"'", null);
        while (cursor.moveToNext()) {
            // IDs are read as strings, not integers.
            IDs.add(cursor.getString(0));
            Names.add(cursor.getString(1));
            Pics.add(cursor.getBlob(2));
            HasChilds.add(cursor.getString(3));
        }
        cursor.close();
        AllCats.add(IDs);
        AllCats.add(Names);
        AllCats.add(Pics);
        AllCats.add(HasChilds);
        return AllCats;
    }
}
