/*
 * Declares the app's custom permission names as string constants in a nested permission class.
 */
package com.zalnomex.flirtradar;

/**
 * Class for declaring the permissions
 */
public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.zalnomex.flirtradar.permission.MAPS_RECEIVE";
        public static final String C2D_MESSAGE="com.zalnomex.flirtradar.permission.C2D_MESSAGE";
    }
}
