package com.weltatia.ks.m4;

public final class BuildConfig {
}
