package com.jalrator.msecure;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
