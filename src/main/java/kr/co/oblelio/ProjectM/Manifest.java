package kr.co.oblelio.ProjectM;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  public static final class permission {
    /**
     * Plain literal prefixed with this package name; package renames do not update it.
     */
    public static final String C2D_MESSAGE="kr.co.oblelio.ProjectM.permission.C2D_MESSAGE";
  }
}
