package com.sydetro.touchretouchfree;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
