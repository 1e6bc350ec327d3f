package com.calberen.chihuobangseller;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
