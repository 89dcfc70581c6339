/*
 * Holds the app's custom push-message permission name as a string constant.
 */
package com.norvario.wbj;

public final class Manifest {

  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.norvario.wbj.permission.JPUSH_MESSAGE";
  }
}
