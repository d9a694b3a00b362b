/*
 * Holds the app's custom permission names as string constants.
 */
package com.miverel.ziki;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.miverel.ziki.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.miverel.ziki.permission.MAPS_RECEIVE";
    }
}
