package com.lannora.ms;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
