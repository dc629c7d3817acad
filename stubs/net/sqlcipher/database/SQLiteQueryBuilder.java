// Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteQueryBuilder (native code that
// cannot load here), handing on to android.database.sqlite.SQLiteQueryBuilder.
package net.sqlcipher.database;

public class SQLiteQueryBuilder {
    private final android.database.sqlite.SQLiteQueryBuilder m_builder = new android.database.sqlite.SQLiteQueryBuilder();

    public void setTables(String tables) {
        m_builder.setTables(tables);
    }

    public net.sqlcipher.Cursor query(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs,
                                      String groupBy, String having, String sortOrder) {
        return new SQLiteDatabase.CipherCursor(m_builder.query(db.m_database, projection, selection, selectionArgs, groupBy, having, sortOrder));
    }
}
