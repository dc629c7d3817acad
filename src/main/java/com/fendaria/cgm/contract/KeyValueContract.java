/*
 * Defines the content URIs, MIME types and table columns for the key-value data exposed by the
 * app's content provider, with separate URIs for username, password and display name under the
 * same authority.
 */
package com.fendaria.cgm.contract;

import android.content.ContentResolver;
import android.net.Uri;

public final class KeyValueContract {
    public static final Uri CONTENT_URI =
            ProviderContract.BASE_CONTENT_URI.buildUpon().appendPath(ProviderContract.PATH_KEY_VALUE).build();
    public static final Uri USERNAME_URI =
            ProviderContract.BASE_CONTENT_URI.buildUpon().appendPath(ProviderContract.PATH_USERNAME_VALUE).build();
    public static final Uri PASSWORD_URI =
            ProviderContract.BASE_CONTENT_URI.buildUpon().appendPath(ProviderContract.PATH_PASSWORD_VALUE).build();
    public static final Uri USER_DISPLAY_NAME_URI =
            ProviderContract.BASE_CONTENT_URI.buildUpon().appendPath(ProviderContract.PATH_USER_DISPLAY_NAME_VALUE).build();
    public static final String CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + '/' + CONTENT_URI + '/' + ProviderContract.PATH_KEY_VALUE;
    public static final String CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + '/' + CONTENT_URI + '/' + ProviderContract.PATH_KEY_VALUE;
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_VALUE = "value";
    public static final String TABLE_NAME = "keyValuePair";
}
