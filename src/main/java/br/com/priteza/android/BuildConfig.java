package br.com.priteza.android;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
