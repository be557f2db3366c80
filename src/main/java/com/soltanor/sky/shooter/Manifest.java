/*
 * Exposes one custom permission name as a compile-time string constant, namespaced under the app
 * package.
 */
package com.soltanor.sky.shooter;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.soltanor.sky.shooter.permission.C2D_MESSAGE";
    }
}
