/*
 * Exposes a read-only key/value table through Android's content provider interface. A static
 * UriMatcher maps five URI patterns to integer ids, and getType() and query() switch on those ids.
 * query() turns each id into a selection, arguments and projection for a SQLiteQueryBuilder over
 * the keyValuePair table, then runs it against a database component created on first use.
 * insert(), update() and delete() change nothing: they only log the call.
 */
package com.fendaria.cgm.content_provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.fendaria.cgm.contract.KeyValueContract;
import com.fendaria.cgm.contract.ProviderContract;
import com.fendaria.cgm.logging.AppLog;
import com.fendaria.platform_database.database.CgmDatabaseComponent;

import net.sqlcipher.database.SQLiteQueryBuilder;

public class CgmContentProvider extends ContentProvider
{
    static final String TAG = CgmContentProvider.class.getCanonicalName();

    /**
     * Stays null until the first query() calls getDatabaseComponent(), which creates it and keeps
     * it for later calls.
     */
    private CgmDatabaseComponent m_database;

    /**
     * The provider accepts no writes, so this logs the URI and reports zero rows deleted without
     * looking at the selection.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        AppLog.e(TAG, "unexpected call to delete() with uri:" + uri);
        return 0;
    }

    @Override
    public String getType(Uri uri)
    {
        String type;
        // The collection URI gets the directory type, and each of the four single-row patterns
        // gets the item type.
        switch (uriMatcher.match(uri))
        {
            case KEY_VALUES:
                type = KeyValueContract.CONTENT_TYPE;
                break;
            case KEY_VALUE:
                type = KeyValueContract.CONTENT_ITEM_TYPE;
                break;
            case USERNAME_VALUE:
                type = KeyValueContract.CONTENT_ITEM_TYPE;
                break;
            case PASSWORD_VALUE:
                type = KeyValueContract.CONTENT_ITEM_TYPE;
                break;
            case USER_DISPLAY_NAME_VALUE:
                type = KeyValueContract.CONTENT_ITEM_TYPE;
                break;
            default:
                // An unmatched URI gets a null type after it is logged.
                type = null;
                AppLog.e(TAG, "Unsupported URI type requested:" + uri);
        }

        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        // Logs the URI and returns null, so the caller gets no URI for a new row.
        AppLog.e(TAG, "Unexpected call to insert() with uri:" + uri);
        return null;
    }

    @Override
    public boolean onCreate()
    {
        // nothing to do, the database component is lazily initialized.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // Every matched URI reads from the same keyValuePair table; only the filter and columns
        // change per case.
        SQLiteQueryBuilder rowBuilder = new SQLiteQueryBuilder();
        rowBuilder.setTables("keyValuePair");

        String selectionString = null;
        String[] selectionArgsArray = null;
        String projectionStr[] = null;

        switch (uriMatcher.match(uri))
        {
            case KEY_VALUES:
                // The collection URI passes the caller's selection, arguments and projection
                // through unchanged.
                selectionString = selection;
                selectionArgsArray = selectionArgs;
                projectionStr = projection;
                break;

            case KEY_VALUE:
                // The numeric last path segment becomes an extra rowid filter ANDed onto any
                // caller selection. For example, a URI ending in /7 with selection "key = ?" and
                // args ["A"] queries "(key = ?) AND (rowid = ?)" with ["A", "7"].
                selectionString = DatabaseUtils.concatenateWhere(selection, "rowid = ?");
                selectionArgsArray = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
                projectionStr = projection;
                break;

            case USERNAME_VALUE:
                // The three named-key URIs drop the caller's selection, arguments and projection.
                // They return only the value column of the row whose key is the fixed constant.
                selectionString = "key= ?";
                selectionArgsArray = new String[] { USERNAME_KEY };
                projectionStr = new String[] { "value" };
                break;

            case PASSWORD_VALUE:
                selectionString = "key= ?";
                selectionArgsArray = new String[] { PASSWORD_KEY };
                projectionStr = new String[] { "value" };
                break;

            case USER_DISPLAY_NAME_VALUE:
                selectionString = "key= ?";
                selectionArgsArray = new String[] { USER_DISPLAY_NAME_KEY };
                projectionStr = new String[] { "value" };
                break;

            default:
                AppLog.e(TAG, "Unsupported URI requested:" + uri);
                return null;
        }

        // A null or empty sort order falls back to ordering by the key column.
        if (sortOrder == null || sortOrder.isEmpty())
        {
            sortOrder = "key";
        }
        net.sqlcipher.Cursor kvCursor = null;
        try
        {
            kvCursor = rowBuilder.query(getDatabaseComponent().getDatabase(), projectionStr, selectionString, selectionArgsArray, null, null, sortOrder);
        }
        catch (Exception e)
        {
            AppLog.e(TAG, "query error:" + e.getMessage());
        }
        return kvCursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        AppLog.e(TAG, "Unexpected call to update() with uri:" + uri);
        return 0;
    }

    /**
     * Creates the component from the application context on first call and returns the same
     * instance afterwards.
     */
    private CgmDatabaseComponent getDatabaseComponent()
    {
        if (m_database == null)
        {
            m_database = new CgmDatabaseComponent(getContext().getApplicationContext(), false);
        }
        return m_database;
    }

    // keys in the key/value table
    final static String PASSWORD_KEY = "Password";
    final static String USERNAME_KEY = "Username";
    final static String USER_DISPLAY_NAME_KEY = "UserDisplayName";

    // uri ids
    final static int KEY_VALUES = 1;
    final static int KEY_VALUE = 2;
    final static int USERNAME_VALUE = 3;
    final static int PASSWORD_VALUE = 4;
    final static int USER_DISPLAY_NAME_VALUE = 5;

    /**
     * URIs that match none of the registered patterns get NO_MATCH, which reaches the default
     * branch in getType() and query().
     */
    static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static
    {
        uriMatcher.addURI(ProviderContract.AUTHORITY, ProviderContract.PATH_KEY_VALUE, KEY_VALUES);
        // "#" matches only a numeric segment, so a non-numeric id after the key/value path matches
        // nothing.
        uriMatcher.addURI(ProviderContract.AUTHORITY, ProviderContract.PATH_KEY_VALUE + "/#", KEY_VALUE);
        uriMatcher.addURI(ProviderContract.AUTHORITY, ProviderContract.PATH_USERNAME_VALUE, USERNAME_VALUE);
        uriMatcher.addURI(ProviderContract.AUTHORITY, ProviderContract.PATH_PASSWORD_VALUE, PASSWORD_VALUE);
        uriMatcher.addURI(ProviderContract.AUTHORITY, ProviderContract.PATH_USER_DISPLAY_NAME_VALUE, USER_DISPLAY_NAME_VALUE);
    }
}
