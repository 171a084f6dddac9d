package com.valtevex.serving;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
