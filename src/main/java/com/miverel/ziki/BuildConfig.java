package com.miverel.ziki;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
