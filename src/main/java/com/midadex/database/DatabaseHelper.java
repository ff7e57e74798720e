/*
 * Extends SQLiteOpenHelper with generic helpers that create, drop and probe tables and insert,
 * update, select and delete rows by table name. onCreate and onUpgrade only log, so callers build
 * the schema at runtime through createTable, passing [name, type] pairs whose types can be
 * assembled from the COLUMNTYPE constants. Each table operation has an overload that opens the
 * writable or readable database itself. Row methods catch SQLiteException and report failure as
 * false or an empty array. The table methods throw Exception for empty input.
 */
package com.midadex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    // Constructor, create/open database
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    // Called when no database exists in disk and the helper class needs
    // to create a new one.
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only logs, so a new database file starts with no tables until createTable is called.
        Log.d("onCreate","onCreate");
    }

    // Called when there is a database version mismatch meaning that
    // the version of the database on disk needs to be upgraded to
    // the current version.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Log the version upgrade
        Log.d("onUpgrade","onUpgrade");
    }

    /**
     * Type fragments are joined with spaces into a column's second element, e.g. "INTEGER PRIMARY
     * KEY AUTOINCREMENT".
     */
    public static final String COLUMNTYPE_INTEGER = "INTEGER";
    public static final String COLUMNTYPE_TEXT = "TEXT";
    public static final String COLUMNTYPE_BLOB = "BLOB";

    public static final String COLUMNTYPE_PK = "PRIMARY KEY";
    public static final String COLUMNTYPE_AUTOINCREMENT = "AUTOINCREMENT";
    public static final String COLUMNTYPE_NOTNULL = "NOT NULL";

    public void createTable(String tableName, String[][] columns)throws Exception  {
        this.createTable(getWritableDatabase(), tableName, columns);
    }

    /**
     * Names and types are inserted as written into the statement text, so they must already be
     * valid SQLite identifiers and type clauses. A null tableName throws NullPointerException from
     * equals.
     */
    public void createTable(SQLiteDatabase db, String tableName, String[][] columns) throws Exception {
        if(tableName.equals("")) {
            throw new Exception("tableName is empty");
        }
        if(columns.length == 0) {
            throw new Exception("columns is empty");
        }
        StringBuffer sqlBuffer = new StringBuffer();

        sqlBuffer.append(String.format("CREATE TABLE IF NOT EXISTS %s (", tableName));

        // Each column adds "name type, ". For {{"id","INTEGER"},{"name","TEXT"}} the buffer holds
        // "CREATE TABLE IF NOT EXISTS t (id INTEGER, name TEXT, ". Each pair needs at least two
        // elements.
        for(String[] columnData:columns) {
            sqlBuffer.append(String.format("%s %s, ", columnData[0], columnData[1]));
        }

        try {
            // Strips the trailing ", " left by the last column, so the example above ends "name
            // TEXT" before ");" is appended.
            sqlBuffer.delete(sqlBuffer.lastIndexOf(", "), sqlBuffer.length());
        }catch(StringIndexOutOfBoundsException e) {}

        sqlBuffer.append(");");

        // With IF NOT EXISTS, an existing table of that name is left as it is, even if its columns
        // differ.
        db.execSQL(sqlBuffer.toString());
    }

    public void dropTable(String tableName) throws Exception {
        this.dropTable(getWritableDatabase(), tableName);
    }

    public void dropTable(SQLiteDatabase db, String tableName) throws Exception {
        if(tableName.equals("")) {
            throw new Exception("tableName is empty");
        }
        // With IF EXISTS, dropping a missing table does nothing.
        db.execSQL(String.format("DROP TABLE IF EXISTS %s", tableName));
    }

    public boolean isTable(String tableName) {
        return this.isTable(getReadableDatabase(), tableName);
    }

    public boolean isTable(SQLiteDatabase db, String tableName) {
        boolean result = false;
        if(tableName.equals("")) return false;

        String sql = "select count(*) from sqlite_master where type='table' and name=?";

        Cursor c = null;
        try {
            // Here tableName is bound as a parameter, not formatted into the SQL as in createTable
            // and dropTable.
            c = db.rawQuery(sql, new String[] { tableName });

            // count(*) always yields one row, so the counted value decides
            if(c.moveToFirst() && c.getInt(0) > 0) {
                result = true;
            }
        } catch(android.database.sqlite.SQLiteException e) {

        } finally {
            // The cursor is closed on both paths. A caught SQLiteException leaves result false.
            if(c != null) c.close();
        }

        return result;
    }

    public boolean insertRow(String tableName, ContentValues cv) {
        boolean result = false;
        if(tableName.equals("") || cv == null) return result;
        SQLiteDatabase db = getWritableDatabase();
        try{
            // insert returns the new row id or -1, so any id of 0 or more counts as success.
            if(db.insert(tableName, null, cv) > -1) result = true;
        }catch(SQLiteException e) {

        }
        return result;
    }

    public boolean updateRow(String tableName, ContentValues cv, String whereClause, String[] whereArgs) {
        boolean result = false;
        if(tableName.equals("") || cv == null ) return result;
        SQLiteDatabase db = getWritableDatabase();
        try{
            // update returns the number of changed rows, so a where clause that matches nothing
            // also gives false. A null whereClause updates every row.
            if(db.update(tableName, cv, whereClause, whereArgs) > 0) result = true;
        }catch(SQLiteException e){

        }
        return result;
    }

    public ContentValues[] selectRow(String tableName,String[] columns,String selection,String[] selectionArgs,String groupBy,String having,String orderBy,String limit) {
        // An empty name gives an empty array, while a null name throws NullPointerException.
        if(tableName.equals("")) return new ContentValues[0];
        ArrayList<ContentValues> result = new ArrayList<ContentValues>();

        Cursor c = null;
        try{
            SQLiteDatabase db = getReadableDatabase();

            c = db.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            if(c != null) {
                while(c.moveToNext()) {
                    ContentValues cv = new ContentValues();
                    for(int i=0;i<c.getColumnCount();i++) {
                        // Every value is read with getString, so numbers come back as text, e.g. 5
                        // as "5". Two result columns with the same name leave only the later one
                        // in cv.
                        cv.put(c.getColumnName(i), c.getString(i));
                    }
                    result.add(cv);
                }
            }
        }catch(SQLiteException e) {
            // Rows already read are discarded. The finally block still closes the cursor.
            return new ContentValues[0];
        }finally {
            if(c != null) c.close();
        }
        return result.toArray(new ContentValues[0]);
    }

    public boolean deleteRow(String tableName, String whereClause, String[] whereArgs) {
        boolean result = false;
        if(tableName.equals("")) return result;
        SQLiteDatabase db = getWritableDatabase();
        try{
            // A null whereClause deletes every row. A match of zero rows gives false.
            if(db.delete(tableName, whereClause, whereArgs) > 0) result = true;
        }catch(SQLiteException e){

        }
        return result;
    }

}
