package com.norvevan.game.contra;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.norvevan.game.contra";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "";
  public static final int VERSION_CODE = 1047899;
}
