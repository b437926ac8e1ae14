/*
 * Exposes the app's custom MAPS_RECEIVE permission name as a constant.
 */
package com.raldanix.kingscars;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE = "com.raldanix.simplycab.permission.MAPS_RECEIVE";
  }
}
