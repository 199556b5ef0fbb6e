/*
 * Reports whether storage is unlocked for the user: from Android N on it asks UserManager through
 * UserUnlockCheck, and on earlier versions it returns true.
 */
package app.unlock;

import android.content.Context;
import android.os.Build;
import android.os.UserManager;

/**
 * Checks Storage Unlock State
 */
public class StorageUnlockState {
    
    public static boolean isStorageUnlocked(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            UserManager userManager = context.getSystemService(UserManager.class);
            return UserUnlockCheck.isUserUnlocked(userManager);
        } else {
            return true;
        }
    }
    
}
