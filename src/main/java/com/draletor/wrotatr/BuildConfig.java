package com.draletor.wrotatr;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
