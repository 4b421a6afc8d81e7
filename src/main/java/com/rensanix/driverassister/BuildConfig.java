package com.rensanix.driverassister;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
