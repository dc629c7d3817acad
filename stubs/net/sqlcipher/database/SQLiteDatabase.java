// Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteDatabase (native code that
// cannot load here). It hands every call on to android.database.sqlite; the data is not encrypted.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;

/**
 * Wraps an android.database.sqlite database and forwards each call to it unchanged, wrapping query
 * results in CipherCursor so callers get net.sqlcipher.Cursor.
 */
public class SQLiteDatabase {
    public static final int CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

    /** Only a parameter type of SQLiteOpenHelper's constructor. */
    public interface CursorFactory {
    }

    static class CipherCursor extends CursorWrapper implements net.sqlcipher.Cursor {
        CipherCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }

    final android.database.sqlite.SQLiteDatabase m_database;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        m_database = database;
    }

    /** The native libraries are part of the Android runtime here. */
    public static void loadLibs(Context context) {
    }

    public void beginTransaction() {
        m_database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        m_database.setTransactionSuccessful();
    }

    public void endTransaction() {
        m_database.endTransaction();
    }

    public boolean inTransaction() {
        return m_database.inTransaction();
    }

    public void close() {
        m_database.close();
    }

    public net.sqlcipher.Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                                      String groupBy, String having, String orderBy) {
        return query(table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    public net.sqlcipher.Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                                      String groupBy, String having, String orderBy, String limit) {
        return new CipherCursor(m_database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
    }

    public net.sqlcipher.Cursor rawQuery(String sql, String[] selectionArgs) {
        return new CipherCursor(m_database.rawQuery(sql, selectionArgs));
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        return m_database.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return m_database.delete(table, whereClause, whereArgs);
    }

    public void execSQL(String sql) {
        m_database.execSQL(sql);
    }

    /**
     * Runs through the same Android execSQL as execSQL, unlike SQLCipher, which has its own native
     * raw path.
     */
    public void rawExecSQL(String sql) {
        m_database.execSQL(sql);
    }
}
