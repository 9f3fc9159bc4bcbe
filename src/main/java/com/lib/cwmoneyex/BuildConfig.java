package com.lib.cwmoneyex;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
