/*
 * Declares a single string constant naming this app's custom message permission.
 */
package com.wt.yc.decorate;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.wt.yc.decorate.permission.JPUSH_MESSAGE";
    }
}
