package org.pridefen.apkinstaller;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
