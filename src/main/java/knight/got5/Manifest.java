/*
 * Defines the permission name string used for cloud-to-device messages.
 */
package knight.got5;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="knight.gimme5.permission.C2D_MESSAGE";
    }
}
