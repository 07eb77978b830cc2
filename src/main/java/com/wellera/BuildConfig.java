package com.wellera;

/**
 * Build constants (written by hand: the Maven build does not generate BuildConfig).
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.wellera";
}
