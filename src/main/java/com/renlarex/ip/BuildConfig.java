package com.renlarex.ip;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
