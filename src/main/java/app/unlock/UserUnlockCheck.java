/*
 * Thin wrapper returning UserManager's isUserUnlocked result.
 */
package app.unlock;

import android.os.UserManager;

public final class UserUnlockCheck {
    
    public static boolean isUserUnlocked(UserManager userManager) {
        return userManager.isUserUnlocked();
    }
    
}
