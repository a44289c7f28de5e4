/*
 * Holds the single Application object in a static field so any class can reach it, and reads or
 * wipes five SharedPreferences files: secretKeyDetails, validationCodeDetails,
 * uniqueNumberDetails, intanceList and savePinDetails. Each getter reopens its file, stores the
 * handle in the matching public field and returns one string from it, giving the empty string when
 * the key is absent. clearAllPreferences removes all five files and picks its method by Android
 * version.
 */
package org.dralatec.arcos.otp;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.io.File;

import preferences.PreferenceKeys;

public class ApplicationContextHolder extends Application {

    //Stores the class object
    public static ApplicationContextHolder instance;
    /**
     * These handles are replaced on every getter or clear call, so each holds only the file last
     * opened through it.
     */
    public SharedPreferences secretKeyPrefs;
    public SharedPreferences validationCodePrefs;
    public SharedPreferences uniqueNumberPrefs;
    public SharedPreferences instanceListPrefs;
    public SharedPreferences savePinDetailsPrefs;

    public ApplicationContextHolder() {
        instance = this;
    }

    /**
     * To retrieve application context from any of the classes
     */
    public static ApplicationContextHolder getInstance() {

        return instance;
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }


    /**
     * Clear all the stored preferences
     */
    public void clearAllPreferences() {
        // From API 24 the platform can delete a preferences file by its name, so one call per file
        // is enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            deleteSharedPreferences("secretKeyDetails");
            deleteSharedPreferences("validationCodeDetails");
            deleteSharedPreferences("uniqueNumberDetails");
            deleteSharedPreferences("intanceList");
            deleteSharedPreferences("savePinDetails");

        } else {
            // Older versions lack that call, so each file is first emptied through its editor and
            // then its XML file is deleted from the app's shared_prefs folder. Emptying first
            // keeps the copy already loaded in this process from still answering with old values
            // after the file is gone.
            File dir = new File(getApplicationInfo().dataDir, "shared_prefs");

            secretKeyPrefs = getSharedPreferences("secretKeyDetails", MODE_PRIVATE);
            if (secretKeyPrefs != null) {
                secretKeyPrefs.edit().clear().apply();
                new File(dir, "secretKeyDetails.xml").delete();
            }

            validationCodePrefs = getSharedPreferences("validationCodeDetails", MODE_PRIVATE);
            if (validationCodePrefs != null) {
                validationCodePrefs.edit().clear().apply();
                new File(dir, "validationCodeDetails.xml").delete();
            }
            uniqueNumberPrefs = getSharedPreferences("uniqueNumberDetails", MODE_PRIVATE);
            if (uniqueNumberPrefs != null) {
                uniqueNumberPrefs.edit().clear().apply();
                new File(dir, "uniqueNumberDetails.xml").delete();
            }

            instanceListPrefs = getSharedPreferences("intanceList", MODE_PRIVATE);
            if (instanceListPrefs != null) {
                instanceListPrefs.edit().clear().apply();
                new File(dir, "intanceList.xml").delete();
            }

            savePinDetailsPrefs = getSharedPreferences("savePinDetails", MODE_PRIVATE);
            if (savePinDetailsPrefs != null) {
                savePinDetailsPrefs.edit().clear().apply();
                new File(dir, "savePinDetails.xml").delete();
            }

        }

    }

    /**
     * Returns the JSON text stored under INSTANCE_LIST, or the empty string when nothing is stored
     * there.
     */
    public String getInstanceList() {
        instanceListPrefs = getSharedPreferences("intanceList", MODE_PRIVATE);
        if (instanceListPrefs != null) {
            return instanceListPrefs.getString(PreferenceKeys.INSTANCE_LIST, "");
        } else {
            Log.i("getInstanceList", "Instances Shared pref null");
            return "";
        }
    }

    /**
     * Returns the stored passcode or the empty string; PasscodeActivity calls clearStaleSession
     * only when this is non-empty.
     */
    public String getSavedPasscode() {
        savePinDetailsPrefs = getSharedPreferences("savePinDetails", MODE_PRIVATE);
        if (savePinDetailsPrefs != null) {
            return savePinDetailsPrefs.getString(PreferenceKeys.SAVED_PASSCODE, "");
        } else {
            Log.i("getLoginDetail", "Login Shared pref null");
            return "";
        }
    }

    public String getSecretKey() {
        secretKeyPrefs = getSharedPreferences("secretKeyDetails", MODE_PRIVATE);
        if (secretKeyPrefs != null) {
            return secretKeyPrefs.getString(PreferenceKeys.SECRET_KEY, "");
        } else {
            Log.i("getLoginDetail", "Login Shared pref null");
            return "";
        }
    }

    public String getUniqueNumber() {
        uniqueNumberPrefs = getSharedPreferences("uniqueNumberDetails", MODE_PRIVATE);
        if (uniqueNumberPrefs != null) {
            return uniqueNumberPrefs.getString(PreferenceKeys.UNIQUE_NUMBER, "");
        } else {
            Log.i("getLoginDetail", "Login Shared pref null");
            return "";
        }
    }


}
