/*
 * Supplies the free app storage, in bytes, that a SystemHealthChecker queries.
 */
package com.fendaria.cgm.systemhealth;

public interface DiskSpaceProvider
{
  long getFreeDiskSpaceBytes();
}
