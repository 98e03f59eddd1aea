package cn.talvizo.silkroad;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
