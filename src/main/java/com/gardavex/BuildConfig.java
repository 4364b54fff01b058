package com.gardavex;

public final class BuildConfig {
}
