/*
 * Wraps one news model together with a flag that starts true.
 */
package com.draralix.musicsense.events;

import com.draralix.musicsense.model.NewsModel;

public class UserNewsEventAdd {
    public boolean isFirstTime = true;
    public NewsModel newsModel;

    public UserNewsEventAdd(NewsModel newsModel) {
        this.newsModel = newsModel;
    }
}
