/*
 * Runtime-permission and OS-version checks that components use to query location access.
 */
package com.fendaria.cgm;

public interface PermissionHelper
{
    boolean hasLocationPermissions();
    
    boolean hasPermission(String permission);
    
    String[] getMissingLocationPermissions();
    
    boolean isAndroidQ();
}
