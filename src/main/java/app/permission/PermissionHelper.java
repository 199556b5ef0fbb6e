package app.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.AppOpsManagerCompat;

public final class PermissionHelper {

        /**
         * Checks whether a given package in a UID and PID has a given permission
         * and whether the app op that corresponds to this permission is allowed.
         */
        public static int checkPermissionAndNoteOp(Context context, String permission,
                                                 int pid, int uid, String packageName) {
            // Check if the package has the permission
            if (context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_DENIED) {
                return PackageManager.PERMISSION_DENIED;
            }

            // Check if the package op has the permission
            final String op = AppOpsManagerCompat.permissionToOp(permission);
            // A permission with no matching op is decided by the permission check alone.
            if (op == null) {
                // Permission doesn't require an app op
                return PackageManager.PERMISSION_GRANTED;
            }

            // If no package is given, the first package registered for the uid is used. A uid with
            // no packages is denied.
            if (packageName == null) {
                String[] packageNames = context.getPackageManager().getPackagesForUid(uid);
                if (packageNames == null || packageNames.length <= 0) {
                    return PackageManager.PERMISSION_DENIED;
                }
                packageName = packageNames[0];
            }

            // Any mode other than MODE_ALLOWED counts as a refusal here, including ignored or
            // default modes.
            if (AppOpsManagerCompat.noteProxyOpNoThrow(context, op, packageName)
                    != AppOpsManager.MODE_ALLOWED) {
                // Permission granted, but the app op is denied
                return -2;
            }

            return PackageManager.PERMISSION_GRANTED;
        }

        /**
         * Checks whether you (identified by the pid and uid of the calling process)
         * have a given permission and whether the app op that corresponds to this
         * permission is allowed for your package.
         */
        public static int checkOwnPermission(Context context,
                                             String permission) {
            // Checks the permission against this process's own pid, uid and package name.
            return checkPermissionAndNoteOp(context, permission, android.os.Process.myPid(),
                    android.os.Process.myUid(), context.getPackageName());
        }
    }
