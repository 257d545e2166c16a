/*
 * Constant holding the app's own C2D_MESSAGE permission name, read as
 * Manifest.permission.C2D_MESSAGE.
 */
package com.draralix.musicsense;

public final class Manifest {
    public final static class permission {
        public static final String C2D_MESSAGE = "com.draralix.musicsense.permission.C2D_MESSAGE";
    }
}
