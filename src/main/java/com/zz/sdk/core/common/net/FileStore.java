/*
 * Reads and writes one string per named file inside a base directory that each subclass supplies
 * through getBaseDir. Both calls are synchronized on the store instance and delegate to FileUtils.
 */
package com.zz.sdk.core.common.net;

import java.io.File;

public abstract class FileStore {

  /**
   * 根据文件名读取文件中存储的字符串
   */
  public synchronized String readText(String fileName) {
    return FileUtils.readString(new File(getBaseDir(), fileName));
  }

  /**
   * 将字符串保存至文件
   */
  public synchronized void writeText(String fileName, String content) {
    FileUtils.writeString(new File(getBaseDir(), fileName), content);
  }

  protected abstract File getBaseDir();
}
