/*
 * Builds cache and temporary directory paths. It picks external storage when that is mounted and
 * the app's internal files directory otherwise.
 */
package ru.draralix.cashefolder;

import android.os.Environment;

import com.draralix.musicsense.App;

import java.io.File;

public class StorageUtil {
  /**
   * Each constant starts with File.separator so that it can be added straight onto an absolute
   * path.
   */
  public static final String MAIN_CACHE_PATH= File.separator + "files";
  public static final String MAIN_FILES=File.separator + "Android/data/com.draralix.musicsense";
  public static final String MAIN_INTERNAL=File.separator + "pel";
  public static final String MAIN_TMP= File.separator + "tmpFiles";

  /**
   * For example, with storage mounted this gives
   * <external>/Android/data/com.draralix.musicsense/files. Otherwise it is <filesDir>/pel/files.
   * The directory is not created here.
   */
  public static String getCasheDir() {
    String string="";
    boolean result = StorageUtil.isExternalStorageWritable();
    if (result) {
      string= Environment.getExternalStorageDirectory().getAbsolutePath()+MAIN_FILES+MAIN_CACHE_PATH;
    }
    else {
      string= App.get().getFilesDir().getAbsolutePath()+ StorageUtil.MAIN_INTERNAL+MAIN_CACHE_PATH;
    }
    return string;
  }

  /**
   * Makes the same choice as getCasheDir but ends in tmpFiles, for example
   * <external>/Android/data/com.draralix.musicsense/tmpFiles or <filesDir>/pel/tmpFiles, and it
   * also does not create the directory.
   */
  public static String getCasheTmpDir() {
    String string="";
    boolean result = StorageUtil.isExternalStorageWritable();
    if (result) {
      string= Environment.getExternalStorageDirectory().getAbsolutePath()+MAIN_FILES+MAIN_TMP;
    }
    else {
      string= App.get().getFilesDir().getAbsolutePath()+ StorageUtil.MAIN_INTERNAL+MAIN_TMP;

    }
    return string;
  }

  public static boolean isExternalStorageWritable() {
    String state = Environment.getExternalStorageState();
    // Only MEDIA_MOUNTED counts; MEDIA_MOUNTED_READ_ONLY and every other state return false.
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      return  true;
    }
    return false;
  }
}
