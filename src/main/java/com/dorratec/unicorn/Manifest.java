/*
 * Holds the custom JPush message permission name as a string constant in a nested class.
 */
package com.dorratec.unicorn;

public final class Manifest {

    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE = "com.dorratec.unicorn.permission.JPUSH_MESSAGE";

    }

}
