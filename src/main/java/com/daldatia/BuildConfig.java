package com.daldatia;

public final class BuildConfig {
}
