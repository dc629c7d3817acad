// Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteOpenHelper (native code that
// cannot load here). It opens the database through android.database.sqlite; the password is
// accepted and not used.
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {
    private final android.database.sqlite.SQLiteOpenHelper m_helper;
    private SQLiteDatabase m_database;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        m_helper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(new SQLiteDatabase(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
            }
        };
    }

    /** As in SQLCipher, the database returned is writable. */
    public synchronized SQLiteDatabase getReadableDatabase(String password) {
        if (m_database == null || !m_database.m_database.isOpen()) {
            m_database = new SQLiteDatabase(m_helper.getWritableDatabase());
        }
        return m_database;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
