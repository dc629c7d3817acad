/*
 * Returns one database password per install: the first call draws 32 random bytes, stores them
 * Base64-encoded in the app's private preferences, and each later call reads that stored string
 * back unchanged.
 */
package com.fendaria.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

/**
 * The database password: made once per install from a secure random source and kept in the app's
 * private preferences.
 */
public final class DatabaseKeys
{
    private static final String PREFERENCES_NAME = "database_keys";
    private static final String KEY_NAME = "database_key";
    private static final int KEY_LENGTH_BYTES = 32;

    private DatabaseKeys()
    {
    }

    /**
     * Synchronized so that two threads of this process cannot both find no key and each store a
     * different one; the second store would replace the key the first caller had already been
     * handed.
     */
    public static synchronized String getDatabaseKey(Context context) throws GeneralSecurityException
    {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String key = preferences.getString(KEY_NAME, null);
        if (key == null)
        {
            byte[] bytes = new byte[KEY_LENGTH_BYTES];
            SecureRandom.getInstance("SHA1PRNG").nextBytes(bytes);
            // NO_WRAP keeps the 32 bytes as one 44-character line with no trailing newline, so the
            // stored string is exactly the password returned.
            key = Base64.encodeToString(bytes, Base64.NO_WRAP);
            // apply() updates the in-memory preferences at once, so a later call in this process
            // reads this key even before the disk write ends.
            preferences.edit().putString(KEY_NAME, key).apply();
        }
        return key;
    }
}
