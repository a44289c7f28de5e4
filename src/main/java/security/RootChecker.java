package security;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Tells a rooted device by its own state: a build signed with test keys, or an su binary in one of
 * the system folders.
 */
public class RootChecker {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sbin/su", "/vendor/bin/su", "/su/bin/su"};

    public RootChecker(Context context) {
    }

    public boolean isDeviceRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
