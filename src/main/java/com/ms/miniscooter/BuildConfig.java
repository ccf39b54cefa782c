package com.ms.miniscooter;

public final class BuildConfig {
     /**Whether we are in debug mode*/
    public final static boolean DEBUG = true;
}
