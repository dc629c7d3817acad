package com.fendaria.cgm.activities;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads the rotation of a picked image: the image's file from its media Uri, then the EXIF
 * orientation of that file in degrees.
 */
public final class ImageOrientationUtil
{
    private static final String MEDIA_IMAGE_COPY = "mediaImage";

    private ImageOrientationUtil()
    {
    }

    /**
     * A file: Uri gives its file; a content: Uri the file its media row names, or else a copy of
     * its content in the cache dir. Null when neither can be had.
     */
    public static File getFromMediaUri(Context context, ContentResolver resolver, Uri uri)
    {
        if (uri == null)
        {
            return null;
        }

        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
        {
            return new File(uri.getPath());
        }

        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
        {
            Cursor cursor = null;
            try
            {
                cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst())
                {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    String path = index >= 0 ? cursor.getString(index) : null;
                    if (path != null && !path.isEmpty())
                    {
                        return new File(path);
                    }
                }
            }
            catch (IllegalArgumentException | SecurityException e)
            {
                // The provider has no file column; the content is copied below.
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }

            File copy = new File(context.getCacheDir(), MEDIA_IMAGE_COPY);
            try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy))
            {
                if (in == null)
                {
                    return null;
                }
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0)
                {
                    out.write(buffer, 0, read);
                }
                return copy;
            }
            catch (IOException | SecurityException e)
            {
                return null;
            }
        }

        return null;
    }

    /**
     * 90, 180 or 270 for the plain rotations; 0 for any other orientation, a null file or an
     * unreadable one.
     */
    public static int getExifRotation(File imageFile)
    {
        if (imageFile == null)
        {
            return 0;
        }

        try
        {
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED))
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        }
        catch (IOException e)
        {
            return 0;
        }
    }
}
