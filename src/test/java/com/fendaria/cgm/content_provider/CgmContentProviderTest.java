/*
 * Checks that values written through the settings store can be read by other apps through
 * CgmContentProvider: a key lookup by selection, the username URI, and a null result for a path
 * the provider does not serve.
 */
package com.fendaria.cgm.content_provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.fendaria.cgm.contract.KeyValueContract;
import com.fendaria.cgm.contract.ProviderContract;
import com.fendaria.cgm.settings.CgmDatabaseRepository;
import com.fendaria.cgm.settings.SettingsStore;
import com.fendaria.platform_database.database.CgmDatabaseComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CgmContentProviderTest
{
    @Test
    public void otherAppsReadTheStoredKeyValues()
    {
        // The values are stored before the provider is set up, and the queries below then read
        // them back.
        SettingsStore settings = CgmDatabaseRepository.create(
                new CgmDatabaseComponent(RuntimeEnvironment.getApplication(), false)).getKeyValues();
        settings.setUsername("pat@example.com");
        settings.setUserDisplayName("Pat");
        Robolectric.setupContentProvider(CgmContentProvider.class, ProviderContract.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        // The selection argument binds the key name, and the row that matches gives its value
        // column.
        try (Cursor cursor = resolver.query(KeyValueContract.CONTENT_URI, null,
                KeyValueContract.COLUMN_KEY + " = ?", new String[] {"UserDisplayName"}, null))
        {
            assertTrue(cursor.moveToFirst());
            assertEquals("Pat", cursor.getString(cursor.getColumnIndex(KeyValueContract.COLUMN_VALUE)));
        }
        try (Cursor cursor = resolver.query(KeyValueContract.USERNAME_URI, null, null, null, null))
        {
            assertTrue(cursor.moveToFirst());
            // The username URI needs no selection and returns the value in column 0.
            assertEquals("pat@example.com", cursor.getString(0));
        }
        // An unknown path under the base URI yields null rather than an empty cursor.
        assertNull(resolver.query(Uri.withAppendedPath(ProviderContract.BASE_CONTENT_URI, "meters"), null, null, null, null));
    }
}
