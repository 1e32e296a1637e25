/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package vn.lanvetra.hifutureme;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "vn.lanvetra.futurein.permission.C2D_MESSAGE";
  }
}
