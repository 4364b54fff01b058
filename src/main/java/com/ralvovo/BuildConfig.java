package com.ralvovo;

public final class BuildConfig {
}
