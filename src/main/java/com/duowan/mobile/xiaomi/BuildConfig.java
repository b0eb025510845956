package com.duowan.mobile.xiaomi;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
