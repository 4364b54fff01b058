package com.gardavex.whiteboardsdk;

public final class BuildConfig {
}
