/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.example.an_googleplay;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.specialbit.blocks.permission.C2D_MESSAGE";
  }
}
