/*
 * Stores single strings and longs in files through RandomAccessFile. Every failure is turned into
 * a debug log, and the readers return null or 0 instead of throwing. The writers first create any
 * missing parent directories. Strings use writeUTF's length-prefixed modified UTF-8, so readString
 * can decode only data written in that format.
 */
package com.zz.sdk.core.common.net;

import com.zz.sdk.framework.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtils {

  /**
   * 读取文件中存储的字符串信息
   */
  public static String readString(File f) {
    try {
      if (f.exists() && f.isFile()) {
        // readUTF reads a two-byte length and then that many bytes. A file shorter than its prefix
        // claims throws, and the method returns null.
        RandomAccessFile raFile = new RandomAccessFile(f, "rw");
        try {
          return raFile.readUTF();
        } finally {
          raFile.close();
        }
      }
    } catch (Throwable e) {
      Logger.debug("DSP_UTILS", "[#]<工具>读取字符串失败: [#]"
          + f.getAbsolutePath() + "\t" + e);
    }
    return null;
  }

  /**
   * 写入字符串到文件中
   */
  public static void writeString(File f, String content) {
    try {
      ensureParentDir(f);
      RandomAccessFile raFile = new RandomAccessFile(f, "rw");
      try {
        // Writes from offset 0 without truncating the file. A shorter string leaves old bytes
        // after its end, which readUTF never reaches. A string that encodes to more than 65535
        // bytes throws and is only logged.
        raFile.writeUTF(content);
      } finally {
        raFile.close();
      }
    } catch (Throwable e) {
      Logger.debug("DSP_UTILS",
          "[#]<工具>写入字符串失败: [#]" + f.getAbsolutePath() + "\t" + e);
    }
  }

  /**
   * 读取文件中存储的Long型数据
   */
  public static long readLong(File f, long position) {
    try {
      if (f.exists() && f.isFile()) {
        RandomAccessFile raFile = new RandomAccessFile(f, "rw");
        try {
          // position is a byte offset. If fewer than 8 bytes remain after it, an EOFException is
          // logged and 0 is returned, which looks the same as a stored 0.
          raFile.seek(position);
          return raFile.readLong();
        } finally {
          raFile.close();
        }
      }
    } catch (Throwable e) {
      Logger.debug("DSP_UTILS",
          "[#]<工具>读取LONG失败: [#]" + f.getAbsolutePath() + "\t" + e);
    }
    return 0L;
  }

  /**
   * 写入Long型数据到文件中
   */
  public static void writeLongAt(File f, long position, long content) {
    try {
      ensureParentDir(f);
      RandomAccessFile raFile = new RandomAccessFile(f, "rw");
      try {
        // Seeking past the end and writing extends the file. RandomAccessFile leaves the contents
        // of the gap undefined.
        raFile.seek(position);
        raFile.writeLong(content);
      } finally {
        raFile.close();
      }
    } catch (Throwable e) {
      Logger.debug("DSP_UTILS",
          "[#]<工具>写入LONG失败: [#]" + f.getAbsolutePath() + "\t" + e);
    }
  }

  /**
   * 校验指定文件的父目录是否存在, 如果不存在递归创建, 保证写入文件不会因目录不存在写入失败
   */
  @SuppressWarnings("ConstantConditions")
  private static void ensureParentDir(File f) throws Throwable {
    // A bare relative file name has no parent, so getParentFile gives null. createDirectory then
    // throws, and the caller's catch logs the write as failed.
    createDirectory(f.getParentFile());
  }

  /**
   * 递归创建文件夹
   */
  private static void createDirectory(File dir) throws Throwable {
    if (dir.isDirectory()) {
      return;
    }
    if (!dir.mkdirs()) {
      throw new IOException("CREATE FOLDER FAILED: " + dir.getPath());
    }
  }
}
