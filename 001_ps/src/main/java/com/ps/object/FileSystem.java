package com.ps.object;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * FileSystem is a simple file-system utility.
 * 
 */
public class FileSystem
{
  /**
   * Recursively copies all files and directories
   * from the source to the destination.
   * If the destination does not exist, a folder is created.
   * 
   * @param from
   * @param to
   * @throws IOException if a file cannot be read or written
   */
  public static void copy(File from, File to) throws IOException
  {
    FileSystem.copy(from, to, null);
  }
  /**
   * Recursively copies all filtered files and directories
   * from the source to the destination.
   * If the destination does not exist, a folder is created.
   * 
   * @param from
   * @param to
   * @param filter
   * @throws IOException if a file cannot be read or written
   */
  public static void copy(File from, File to, FileFilter filter) throws IOException
  {
    if (from.exists())
    {
      if (from.isDirectory())
      {
        // mkdir creates only the last level and its result is ignored. If the parent of the target
        // is missing, the first file copied into it fails with an IOException.
        to.mkdir();
        // The filter applies to directories too, so a rejected directory is not descended into.
        File[] files = from.listFiles(filter);
        if (files != null)
          for (int i = 0; i < files.length; i++)
          {
            copy(files[i], new File(to, files[i].getName()), filter);
          }
      }
      else
      {
        // The filter is checked here because a file passed in directly never went through
        // listFiles filtering.
        if (filter == null || filter.accept(from)) copyFile(from, to);
      }
    }
  }
  /**
   * Inner helper method, to copy a file.
   */
  private static void copyFile(File from, File to) throws IOException
  {
    try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(from));
         BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(to)))
    {

      // read may return fewer than 4096 bytes, so only bytes_read bytes are written from each
      // chunk.
      int bufsize = 4096, bytes_read = 0;
      byte[] buf = new byte[bufsize];
      while ((bytes_read = in.read(buf, 0, bufsize)) != -1)
      {
        out.write(buf, 0, bytes_read);
      }
      in.close();
      out.close();
    }
  }

  /**
   * Recursively delete all given files and directories.
   *
   * @param file
   */
  public static void delete(File file)
  {
    FileSystem.delete(file, null);
  }
  /**
   * Recursively delete all given files and directories.
   * Directories are only deleted if they are empty afterwards.
   * 
   * @param file
   * @param filter
   */
  public static void delete(File file, FileFilter filter)
  {
    if (file.exists())
    {
      if (file.isDirectory())
      {
        File[] files = file.listFiles(filter);
        if (files != null)
          for (int i = 0; i < files.length; i++)
          {
            delete(files[i], filter);
          }
      }

      // Checked after the recursion so that a directory is removed only once its contents are
      // gone, and regardless of the filter.
      if (file.isDirectory())
      {
        // isEmpty lists without the filter, so files the filter rejected keep their directory in
        // place.
        if (FileSystem.isEmpty(file)) file.delete();
      }
      else
      {
        if (filter == null || filter.accept(file)) file.delete();
      }
    }
  }
  
  /**
   * @return true if the directory has no subdirectories or files,
   * or if the file has no content or does not exist.
   */
  public static boolean isEmpty(File file)
  {
    boolean empty = true;
    if(file.exists())
    {
      if(file.isDirectory())
      {
        File[] files = file.listFiles();
        // listFiles returns null on an I/O error, and that case is treated as empty.
        empty = files == null || files.length == 0;
      } else empty = file.length() == 0;
    }
    return empty;
  }
  
  /**
   * Writes the given bytes to the specified file.
   */
  public static void write(File file, byte[] content) throws IOException
  {
    // An existing file is overwritten; a missing parent directory causes an IOException.
    if (!file.isDirectory())
    {
      try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file)))
      { 
        out.write(content);
        out.close();
      }
    }
  }
  
  /**
   * Reads the content of the given file and returns
   * an byte array with all information of the file.
   */
  public static byte[] read(File file) throws IOException
  {
    byte[] content = new byte[0];
    if (!file.isDirectory() && file.exists())
    {
      try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(file)))
      {
        int bufsize = 4096, bytes_read = 0;
        byte[] buf = new byte[bufsize];
        while ((bytes_read = in.read(buf, 0, bufsize)) != -1)
        {
          // Each chunk reallocates the whole array. For example, a 12 KB file grows 4096 → 8192 →
          // 12288 bytes.
          byte[] tmp = new byte[content.length + bytes_read];
          System.arraycopy(content, 0, tmp, 0, content.length);
          System.arraycopy(buf, 0, tmp, content.length, bytes_read);
          content = tmp;
        }
        in.close();
      }
    }
    // The result is an empty array for directories and missing files, never null; a read error
    // is thrown.
    return content;
  }
  
  /**
   * @param dir
   * @param subdir
   * @return true if the given sub directory is located in the directory.
   * 
   * @throws IOException 
   */
  public static boolean isSubDirectory(String dir, String subdir) throws IOException
  {
    // Canonical paths resolve ".." and symbolic links, so "/a/b/../c" compares as "/a/c".
    dir = new File(dir).getCanonicalPath();
    subdir = new File(subdir).getCanonicalPath();
    
    // The trailing separator keeps "/a/bc" from matching "/a/b". A directory also counts as a
    // subdirectory of itself.
    if(!dir.endsWith(File.separator)) dir += File.separator;
    if(!subdir.endsWith(File.separator)) subdir +=  File.separator;
    
    return subdir.startsWith(dir);
  }
}
