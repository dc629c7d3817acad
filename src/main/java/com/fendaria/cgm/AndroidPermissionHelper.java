/*
 * Android implementation of PermissionHelper that answers location-permission queries through
 * ActivityCompat against the stored context, plus two static helpers that read or write a whole
 * file as bytes. The location checks treat coarse location as always required, and background
 * location as also required from Android Q on.
 */
package com.fendaria.cgm;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.fendaria.cgm.logging.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AndroidPermissionHelper implements PermissionHelper
{
    /**
     * Context used for every permission check; set only by the Context constructor.
     */
    private Context m_context;
    
    public AndroidPermissionHelper()
    {
    }
    
    public AndroidPermissionHelper(Context context)
    {
        m_context = context;
    }
    
    /**
     * Reads in 1024-byte chunks until read returns -1; an empty file yields an empty array, and
     * try-with-resources closes the stream even if a read throws.
     */
    public static byte[] readFully(File editFile) throws IOException
    {
        try (InputStream in = new FileInputStream(editFile))
        {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            
            byte[] buffer = new byte[1024];
            
            int len;
            while ((len = in.read(buffer)) != -1)
                outStream.write(buffer, 0, len);
            
            return outStream.toByteArray();
        }
    }
    
    /**
     * Writes data as the file's entire contents, because a FileOutputStream opened without append
     * truncates any existing file first.
     */
    public static void writeFully(File editFile, byte[] data) throws IOException
    {
        try (OutputStream out = new FileOutputStream(editFile))
        {
            out.write(data);
        }
    }
    
    @Override
    public final String[] getMissingLocationPermissions()
    {
        // Starts empty so a caller gets a zero-length array, not null, when nothing is missing.
        String[] permissions = new String[0];
        
        // Example: on Android Q with coarse granted but background denied, only the else-if branch
        // matches and the result is {ACCESS_BACKGROUND_LOCATION}; with coarse denied, background
        // is requested alongside it whatever its own state.
        if(!hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION))
        {
            if(isAndroidQ())
            {
                permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
            }
            else
            {
                permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
            }
        }
        // on android q also check for background location
        else if(isAndroidQ() && !hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION))
        {
            permissions = new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION};
        }
        
        return permissions;
    }
    
    @Override
    public final boolean hasLocationPermissions()
    {
        boolean hasAllAppPermissions = hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
    
        // Below Q the coarse result alone decides; from Q on both grants must hold, and both
        // values are logged.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            boolean hasBackgroundPermission = hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            AppLog.v("PermissionHelper", "has permission coarse/bg:" + hasAllAppPermissions + "/" + hasBackgroundPermission);
        
            hasAllAppPermissions = hasAllAppPermissions && hasBackgroundPermission;
        }
    
        return hasAllAppPermissions;
    }
    
    @Override
    public final boolean hasPermission(String permission)
    {
        return (ActivityCompat.checkSelfPermission(m_context, permission) == PackageManager.PERMISSION_GRANTED);
    }
    
    @Override
    public final boolean isAndroidQ()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
