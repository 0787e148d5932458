package com.dorvaro.talkingtaylorturkeyfree;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
