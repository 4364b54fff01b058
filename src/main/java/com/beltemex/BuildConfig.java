package com.beltemex;

public final class BuildConfig {
}
