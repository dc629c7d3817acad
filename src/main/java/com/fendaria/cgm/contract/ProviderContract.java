/*
 * Holds the content provider authority, the base content URI built from it, and the path segments
 * KeyValueContract appends to it; the private constructor prevents instances.
 */
package com.fendaria.cgm.contract;

import android.content.ContentResolver;
import android.net.Uri;

public final class ProviderContract {
    public static final String AUTHORITY = "com.fendaria.cgm.content_provider";
    public static final Uri BASE_CONTENT_URI =
            new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).build();

    public static final String PATH_KEY_VALUE = "key_value";
    public static final String PATH_PASSWORD_VALUE = "password_value";
    public static final String PATH_USER_DISPLAY_NAME_VALUE = "user_display_name_value";
    public static final String PATH_USERNAME_VALUE = "username_value";

    private ProviderContract() {
    }
}
