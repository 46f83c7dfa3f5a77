/*
 * Declares the C2D_MESSAGE permission name as one string constant.
 */
package com.gallera.chat;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.gallera.chat.notificaciones.permission.C2D_MESSAGE";
  }
}
