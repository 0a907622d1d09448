package br.com.draderex.sudoku;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
