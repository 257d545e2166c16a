package ru.draralix.cashefolder;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Keeps the music cache folder (StorageUtil.getCasheDir()) within MAXSIZE bytes.
 */
public class FolderManipulator {
  /**
   * In bytes. CacheUtil sets it from the size chosen in the settings, 512 MB by default.
   */
  public static long MAXSIZE = 512L * 1024 * 1024;

  /**
   * Makes room for source: deletes the least recently modified files of the cache folder (never
   * source itself) until the folder plus source fit in MAXSIZE. Returns false when they cannot,
   * for example when source alone is larger.
   */
  public boolean maybeClearCashe(File source) {
    File[] files = new File(StorageUtil.getCasheDir()).listFiles();
    if (files == null) {
      files = new File[0];
    }
    long size = source.length();
    for (File file : files) {
      if (!file.equals(source)) {
        size += file.length();
      }
    }
    Arrays.sort(files, new Comparator<File>() {
      @Override
      public int compare(File a, File b) {
        return a.lastModified() < b.lastModified() ? -1 : a.lastModified() == b.lastModified() ? 0 : 1;
      }
    });
    for (int i = 0; i < files.length && size > MAXSIZE; i++) {
      long length = files[i].length();
      if (!files[i].equals(source) && files[i].delete()) {
        size -= length;
      }
    }
    return size <= MAXSIZE;
  }
}
