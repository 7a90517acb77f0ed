/*
 * Exposes a single permission name as a compile-time string constant, grouped under a nested
 * class.
 */
package com.tellerex.mall;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.tellerex.mall.permission.JPUSH_MESSAGE";
  }
}
