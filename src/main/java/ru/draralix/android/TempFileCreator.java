/*
 * Copies a source file to a temporary place and schedules such copies for deletion. createTemp
 * copies into the directory from StorageUtil.getCasheTmpDir and creates that directory if it is
 * absent. createTempFile copies into a relative sdcard directory. Both first call
 * FolderManipulator.maybeClearCashe and return null when the source is null or that call returns
 * false. deleteTempFile posts a delayed delete on a Handler.
 */
package ru.draralix.android;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import ru.draralix.cashefolder.FolderManipulator;
import ru.draralix.cashefolder.StorageUtil;

public class TempFileCreator {
  private Context context;
  public TempFileCreator(Context context) {
    this.context = context;
  }
  public File createTemp(File source) {
    FolderManipulator folderManipulator =new FolderManipulator();
    // Goes on only when the source is non-null and maybeClearCashe returns true; otherwise the
    // method returns null at its end.
    if (source != null && folderManipulator.maybeClearCashe(source)) {
      String fileRootPath = StorageUtil.getCasheTmpDir();
      File file = new File(fileRootPath);

      // mkdir does not create missing parent directories, and if it fails a RuntimeException is
      // thrown.
      if (!file.exists()) {
        boolean success = file.mkdir();

        if (!success) {
          throw new RuntimeException("Bad");
        }

        // The copy keeps the source's file name, so an earlier copy of a file with the same name
        // is overwritten.
        file = new File(file, source.getName());

        if (!file.exists()) {
          try {
            file.createNewFile();
          } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
          }
        }
        try {
          FileInputStream fileInputStream = new FileInputStream(source);
          FileOutputStream fileOutputStream = new FileOutputStream(file);
          FileChannel src = fileInputStream.getChannel();
          FileChannel dst = fileOutputStream.getChannel();
          dst.transferFrom(src, 0, src.size());
          fileInputStream.close();
          fileOutputStream.close();
          src.close();
        }

        catch (IOException e) {
        // I/O failures are rethrown unchecked, keeping only the message.
        throw new RuntimeException(e.getMessage());
        }

        return file;
      }
      else {
        // The directory already exists here, so the same copy runs without creating it.
        try {
          file = new File(file, source.getName());

          if (!file.exists()) {
            file.createNewFile();

          }

          FileInputStream fileInputStream = new FileInputStream(source);
          FileOutputStream fileOutputStream = new FileOutputStream(file);
          FileChannel src = fileInputStream.getChannel();
          FileChannel dst = fileOutputStream.getChannel();
          dst.transferFrom(src, 0, src.size());
          fileInputStream.close();
          fileOutputStream.close();
          src.close();
        }
        catch (IOException e) {
          throw new RuntimeException(e.getMessage());
        }

        return file;
      }
    }
    return null;
  }

  public File createTempFile(File source) {
    FolderManipulator folderManipulator =new FolderManipulator();
    if (source != null && folderManipulator.maybeClearCashe(source)) {
      String fileRootPath = "sdcard";
      File file = new File(fileRootPath);

      if (!file.exists()) {

         file.mkdir();
      }
        // Unlike createTemp, a failed mkdir is ignored, and I/O errors are printed and give null
        // instead of being thrown.
        file = new File(fileRootPath, source.getName());

        if (!file.exists()) {
        }
        // Closing each channel closes its stream too.
        try (FileChannel src = new FileInputStream(source).getChannel();
             FileChannel dst = new FileOutputStream(file).getChannel()) {
          dst.transferFrom(src, 0, src.size());
          return file;
        } catch (FileNotFoundException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        }

      return null;
      }
    return null;
  }
  public void deleteTempFile(final File file) {
    // new Handler() binds to the calling thread's Looper, so this must be called from a thread
    // that has one, such as the main thread.
    final Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        // Runs on that thread after 10000 ms, that is ten seconds, and the result of delete is
        // ignored.
        file.delete();
      }
    }, 10000);
  }
}
