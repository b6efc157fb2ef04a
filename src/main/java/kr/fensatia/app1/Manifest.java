/*
 * Holds the constant name of the app's C2D_MESSAGE permission.
 */
package kr.fensatia.app1;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="kr.fensatia.app1.permission.C2D_MESSAGE";
    }
}
