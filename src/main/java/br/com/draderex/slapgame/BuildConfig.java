package br.com.draderex.slapgame;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
