package com.dorvator.pipidao;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
