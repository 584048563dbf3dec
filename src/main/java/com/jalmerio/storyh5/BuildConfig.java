package com.jalmerio.storyh5;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jufeng.storyh5_27958";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "default_27958";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "v1.0.0";
  // Fields from product flavor: default_27958
  public static final String STORY_URL = "27958";
}
