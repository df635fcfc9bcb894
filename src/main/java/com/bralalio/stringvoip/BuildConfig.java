package com.bralalio.stringvoip;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
