package com.weltetia.cloud.jdpush;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
