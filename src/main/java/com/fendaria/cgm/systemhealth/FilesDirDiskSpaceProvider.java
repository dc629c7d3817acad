package com.fendaria.cgm.systemhealth;

import java.io.File;

/**
 * Free space of the volume holding the given directory (the app's files dir).
 */
public final class FilesDirDiskSpaceProvider implements DiskSpaceProvider
{
  private final File m_directory;

  public FilesDirDiskSpaceProvider(File directory)
  {
    m_directory = directory;
  }

  @Override
  public long getFreeDiskSpaceBytes()
  {
    return m_directory.getUsableSpace();
  }
}
