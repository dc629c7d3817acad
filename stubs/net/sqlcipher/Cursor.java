// Stand-in for SQLCipher for Android's net.sqlcipher.Cursor (native code that cannot load here):
// the cursor type its queries return, over android.database.Cursor.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
