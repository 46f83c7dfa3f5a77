package com.gallera.chat;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.gallera.chat.cliente";
  public static final int VERSION_CODE = 41;
  public static final String VERSION_NAME = "1.5.0";
  // Fields from build type: release
  public static final String BUILD_TYPE = "release";
  // Fields from product flavor: normal
  public static final String FLAVOR = "normal";
  public static final String URL_BASE = "http://chat-server.example:8080/ChatServer/";
}
