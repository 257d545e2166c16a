package ru.draralix.playerUtils;

import java.util.Locale;

/**
 * Time and progress conversions for the player views. Progress is a percentage, 0 to 100.
 */
public class PlayerUtilities {

  /**
   * For example 185000 ms gives "3:05" and 3725000 ms gives "1:02:05".
   */
  public String milliSecondsToTimer(long milliSeconds) {
    long seconds = milliSeconds / 1000;
    if (seconds >= 3600) {
      return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
    return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
  }

  /**
   * A total of 0 (nothing prepared yet) gives 0.
   */
  public int getProgressPercentage(long currentDuration, long totalDuration) {
    return totalDuration > 0 ? (int) (currentDuration * 100 / totalDuration) : 0;
  }

  public int progressToTimer(int progress, int totalDuration) {
    return (int) ((long) totalDuration * progress / 100);
  }
}
