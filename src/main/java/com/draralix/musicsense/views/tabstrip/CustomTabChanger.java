/*
 * Callback for switching to a tab, given a target class and a tab index.
 */
package com.draralix.musicsense.views.tabstrip;

public interface CustomTabChanger {
  public void changeTabs(Class target, int tabInd);
}
