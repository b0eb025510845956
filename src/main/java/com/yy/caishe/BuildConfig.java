package com.yy.caishe;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
