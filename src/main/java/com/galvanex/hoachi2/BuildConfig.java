package com.galvanex.hoachi2;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
