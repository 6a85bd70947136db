/*
 * Orders File objects by lastModified, oldest first, for makeRoom's sort; the FileCache argument
 * is not used.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.download;

import java.io.File;
import java.util.Comparator;

class FileTimeComparator implements Comparator
{
  FileTimeComparator(FileCache fileCache)
  {
  }

  @Override
  public int compare(Object obj1, Object obj2)
  {
    return compareByModified((File)obj1, (File)obj2);
  }

  public int compareByModified(File file1, File file2)
  {
    // Returns only -1, 0 or 1.
    return file1.lastModified() > file2.lastModified() ? 1 : file1.lastModified() == file2.lastModified() ? 0 : -1;
  }
}
