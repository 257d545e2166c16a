/*
 * Pairs each scroll direction with an integer code (TOP 0, BOTTOM 1, BOTH 2) and turns a code back
 * into its direction.
 */
package com.draralix.musicsense.views.swipyrefreshlayout;

/**
 * Where the layout is to listen to scrolling
 */
public enum SwipyRefreshLayoutDirection {
  TOP(0),
  BOTTOM(1),
  BOTH(2);

  private int mValue;

  SwipyRefreshLayoutDirection(int value) {
    this.mValue = value;
  }

  public static SwipyRefreshLayoutDirection getFromInt(int value) {
    for (SwipyRefreshLayoutDirection direction : values()) {
      if (direction.mValue == value) {
        return direction;
      }
    }

    // Any unmatched code, such as 5 or -1, falls back to BOTH.
    return BOTH;
  }
}
