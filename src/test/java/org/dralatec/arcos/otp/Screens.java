/*
 * Test helper that launches BaseActivity under Robolectric, taps rows of its drawer, waits for
 * background and main-thread work with settle, and seeds or reads the Account stored as Gson JSON.
 * storeAccount and storedAccount share the INSTANCE_LIST preference, so one reads back what the
 * other wrote.
 */
package org.dralatec.arcos.otp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.dralatec.pam.otp.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.model.Account;
import app.model.Instance;
import preferences.PreferenceKeys;
import preferences.PreferenceStore;

/** Drives BaseActivity's screens as a user would, and reads and writes the stored Account. */
public final class Screens {

    /**
     * Fifteen digits; otp reads indices 8 to 14 of it, which gives "8106131" for this value.
     */
    static final String UNIQUE_ID = "413943858106131";

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The device's own ANDROID_ID, as Settings.Secure holds it on a device. */
    static void setAndroidId() {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    static BaseActivity openMain() {
        // ANDROID_ID is set before the activity is built, so it is already in place during setup's
        // lifecycle calls.
        setAndroidId();
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Lets the work started with AsyncTask finish and the main thread run what it posted. */
    static void settle() {
        // Three rounds, so that work queued by callbacks run in one round is still finished in a
        // later one.
        for (int round = 0; round < 3; round++) {
            CountDownLatch done = new CountDownLatch(1);
            // AsyncTask.execute uses the serial default executor, so the countdown runs only after
            // tasks queued ahead of it; idling the main looper then runs what they posted.
            AsyncTask.execute(done::countDown);
            try {
                done.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A tap on a drawer row: a touch down and up in its middle. */
    static void tapRow(BaseActivity activity, int position) {
        // Idling first lets pending layout run, so findViewByPosition can find the row.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView drawer = activity.findViewById(R.id.RecyclerView);
        View row = drawer.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // Both events share one down time, and the up event comes 50 ms later, a short press.
        long now = SystemClock.uptimeMillis();
        drawer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        drawer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** The first OTP of the chain, as the issuing side computes it (seed 9999999). */
    public static String otp(String uniqueId, String challenge, String key, boolean eightDigits) {
        // substring(8, 15) takes seven characters.
        double product = Double.parseDouble(uniqueId.substring(8, 15)) * 9999999.0;
        if (eightDigits) {
            // For a nonnegative product the remainder lies in 0 to 89999999, so adding 10000000
            // gives eight digits; the int cast drops the fraction.
            return String.valueOf((int) ((product * Double.parseDouble(key) * Double.parseDouble(challenge) % 90000000) + 10000000.0));
        }
        // The result stays below 10000000, where Double.toString prints plain digits such as
        // "1234567.0", so the first seven characters are the code; only key characters 1 to 5 are
        // used.
        return Double.toString(product * Double.parseDouble(key.substring(1, 6)) * Double.parseDouble(challenge) % 9000000 + 1000000.0).substring(0, 7);
    }

    static Fragment shown(BaseActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    static Instance instance(String name, String key, String passwordLength, boolean isDefault) {
        Instance instance = new Instance();
        instance.setName(name);
        instance.setValidationKey(key);
        // Every instance built here gets the same validation code.
        instance.setValidationCode("1234567");
        instance.setValidationPassword(passwordLength);
        instance.setDefault(isDefault);
        return instance;
    }

    static void storeAccount(Instance... instances) {
        Account account = new Account();
        account.setUniqueId(UNIQUE_ID);
        for (Instance instance : instances) {
            account.getInstances().add(instance);
        }
        // Overwrites whatever is stored under INSTANCE_LIST with this one account.
        PreferenceStore.putString(app(), PreferenceKeys.INSTANCE_LIST, new Gson().toJson(account));
    }

    static Account storedAccount() {
        return new Gson().fromJson(PreferenceStore.getString(app(), PreferenceKeys.INSTANCE_LIST), Account.class);
    }

    private Screens() {
    }
}
