package com.quabetra;

public final class BuildConfig {
}
