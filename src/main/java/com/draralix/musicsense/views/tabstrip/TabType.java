/*
 * Data holder for one tab: either an image tab given by a resource id, or a text tab with a title,
 * a subtitle, an optional color and a weight.
 */
package com.draralix.musicsense.views.tabstrip;

public class TabType {
  public static final int TEXT =0;
  public static final int IMAGE=1;
  /**
   * Meant to hold TEXT or IMAGE, but the constructors store it without checking.
   */
  public int type;
  /**
   * Stays 1 unless the five-argument constructor sets it.
   */
  public int tabWeight=1;
  public String titleText;
  public String subtitleText;
  public int resId;
  /**
   * Stays 0 when a constructor without a color argument is used.
   */
  public int color;
  public TabType(int type, int resId) {
    this.type = type;
    this.resId = resId;
  }

  public TabType(int type,  String titleText,String subtitleText) {
    this.type = type;
    this.subtitleText = subtitleText;
    this.titleText=titleText;
  }
  public TabType(int type,  String titleText,String subtitleText,int color) {
    this.type = type;
    this.titleText=titleText;
    this.subtitleText = subtitleText;
    this.color =color;
  }

  public TabType(int type,  String titleText,String subtitleText,int color, int weight) {
    this.type = type;
    this.titleText=titleText;
    this.subtitleText = subtitleText;
    this.color =color;
    this.tabWeight=weight;
  }
}
