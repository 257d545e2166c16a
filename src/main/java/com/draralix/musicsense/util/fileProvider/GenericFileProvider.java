/*
 * Adds no behavior; everything comes from the support library FileProvider.
 */
package com.draralix.musicsense.util.fileProvider;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {}
