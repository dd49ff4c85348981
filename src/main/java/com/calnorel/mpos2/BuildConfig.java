package com.calnorel.mpos2;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
