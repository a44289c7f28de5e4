/*
 * Drives BaseActivity, the main screen, through Robolectric: how it is reached from the passcode
 * screen, which fragment it opens with, and what its drawer rows do. The tests share state through
 * the default preferences written by Screens and PreferenceStore, and they read the shown fragment
 * with Screens.shown. Drawer rows are tapped by position with Screens.tapRow, so the row numbers
 * used here follow the drawer's order.
 */
package org.dralatec.arcos.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.CountDownLatch;

import org.dralatec.pam.otp.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.model.Account;
import app.otp.ui.GenerateOtpFragment;
import app.otp.ui.InstanceSettingsFragment;
import preferences.PreferenceKeys;
import preferences.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void unlockOpensMainScreenWithDrawerAndNewInstanceScreen() {
        Screens.setAndroidId();
        PreferenceStore.putString(Screens.app(), PreferenceKeys.SAVED_PASSCODE, "1234");
        PasscodeActivity enter = PasscodeActivityTest.launch(null);
        PasscodeActivityTest.type(enter, "1234");
        // The intent that the passcode screen started is replayed into BaseActivity, so the main
        // screen opens exactly as it does after an unlock.
        BaseActivity main = Robolectric.buildActivity(BaseActivity.class, PasscodeActivityTest.next(enter)).setup().get();
        Screens.settle();

        // With no stored Account, the main screen opens on the new-instance screen.
        assertTrue(Screens.shown(main) instanceof InstanceSettingsFragment);
        RecyclerView drawer = main.findViewById(R.id.RecyclerView);
        // The drawer adapter holds eight rows, and rows 1 to 7 are tapped across these tests.
        assertEquals(8, drawer.getAdapter().getItemCount());
        Menu menu = ((Toolbar) main.findViewById(R.id.tool_bar)).getMenu();
        assertTrue(menu.findItem(0).getActionView() != null);

        Screens.tapRow(main, 4);
        assertEquals("file:///android_asset/About.html",
                shadowOf((android.webkit.WebView) main.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void openingScreenFollowsStoredInstances() {
        Screens.storeAccount(Screens.instance("Work", "12345678", "8", true));
        // One stored instance opens Generate OTP, while an Account with no instances opens the
        // new-instance screen instead.
        assertTrue(Screens.shown(Screens.openMain()) instanceof GenerateOtpFragment);

        Screens.storeAccount();
        assertTrue(Screens.shown(Screens.openMain()) instanceof InstanceSettingsFragment);

        // The opening screen comes from the main thread, even while background work is busy.
        CountDownLatch busy = new CountDownLatch(1);
        // This task blocks on the latch and holds AsyncTask's serial executor until countDown.
        AsyncTask.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        BaseActivity main = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The main looper is idled before the latch opens, so work queued behind the blocked task
        // cannot have run. The latch is then released before the assertion, so the task ends
        // whatever the outcome.
        shadowOf(Looper.getMainLooper()).idle();
        busy.countDown();
        assertTrue(Screens.shown(main) instanceof InstanceSettingsFragment);
    }

    @Test
    public void legacyKeysAreFoldedIntoDefaultInstance() {
        // Only the three legacy single-instance keys are written, and opening the main screen
        // folds them into one Account.
        PreferenceStore.putString(Screens.app(), PreferenceKeys.VALIDATION_CODE, "7654321");
        PreferenceStore.putString(Screens.app(), PreferenceKeys.SECRET_KEY, "87654321");
        PreferenceStore.putString(Screens.app(), PreferenceKeys.UNIQUE_NUMBER, Screens.UNIQUE_ID);
        BaseActivity main = Screens.openMain();

        assertTrue(Screens.shown(main) instanceof GenerateOtpFragment);
        Account account = Screens.storedAccount();
        assertEquals(Screens.UNIQUE_ID, account.getUniqueId());
        assertEquals(PreferenceKeys.DEFAULT_NAME, account.getInstances().get(0).getName());
        // SECRET_KEY becomes the instance's validation key and VALIDATION_CODE its validation
        // code.
        assertEquals("87654321", account.getInstances().get(0).getValidationKey());
        assertEquals("7654321", account.getInstances().get(0).getValidationCode());
    }

    @Test
    public void generateRowWithoutInstancesAsksForOne() {
        Screens.storeAccount();
        BaseActivity main = Screens.openMain();
        // Row 3 loads Help.html first, so the test can show that row 2 leaves that page in place
        // when the stored Account has no instances.
        Screens.tapRow(main, 3);
        Screens.tapRow(main, 2);
        assertEquals(Screens.app().getString(R.string.create_instance_notify), ShadowToast.getTextOfLatestToast());
        assertEquals("file:///android_asset/Help.html",
                shadowOf((android.webkit.WebView) main.findViewById(R.id.webView1)).getLastLoadedUrl());

        // Clearing the stored JSON entirely, rather than storing an empty Account, makes row 2
        // open the new-instance screen instead of showing the toast.
        PreferenceStore.putString(Screens.app(), PreferenceKeys.INSTANCE_LIST, "");
        Screens.tapRow(main, 2);
        assertTrue(Screens.shown(main) instanceof InstanceSettingsFragment);
    }

    @Test
    public void changePasscodeAndLockRows() {
        BaseActivity main = Screens.openMain();
        Screens.tapRow(main, 1);
        // Row 1 starts the passcode screen in Old mode, the first step of changing the passcode.
        Intent change = PasscodeActivityTest.next(main);
        assertEquals(PreferenceKeys.PasscodeMode.Old, change.getSerializableExtra(PreferenceKeys.PASSCODE_MODE));

        Screens.tapRow(main, 7);
        Intent lock = PasscodeActivityTest.next(main);
        assertEquals(PasscodeActivity.class.getName(), lock.getComponent().getClassName());
        // Row 7 starts the passcode screen with no mode extra and also finishes the main screen.
        assertNull(lock.getSerializableExtra(PreferenceKeys.PASSCODE_MODE));
        assertTrue(main.isFinishing());
    }
}
