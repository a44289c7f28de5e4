/*
 * Walks PasscodeActivity through its modes with Robolectric: setting and confirming a first
 * passcode, unlocking, changing the passcode from the old one, and the rooted-device and
 * stale-session checks at launch. Each screen is launched from the intent the previous one
 * started, read with next, so the mode passed under PASSCODE_MODE carries the flow from step to
 * step. The passcode lives in the default preferences under SAVED_PASSCODE and is written only
 * once a Verify step matches. The launch, type, next and title helpers are package-visible, and
 * BaseActivityTest reuses them to unlock.
 */
package org.dralatec.arcos.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;


import org.dralatec.pam.otp.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import preferences.PreferenceKeys;
import preferences.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class PasscodeActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    static PasscodeActivity launch(Intent intent) {
        return Robolectric.buildActivity(PasscodeActivity.class, intent).setup().get();
    }

    /** Types the digits one at a time into the passcode field, as the keyboard does. */
    static void type(Activity activity, String digits) {
        EditText field = activity.findViewById(R.id.editText_enter_passcode);
        for (char c : digits.toCharArray()) {
            // Appending one character at a time gives the field a separate text change for each
            // digit, unlike a single setText.
            field.append(String.valueOf(c));
        }
    }

    /** The intent of the screen that the activity started next. */
    static Intent next(Activity activity) {
        // Returns null when nothing was started, which the tests use to show that a screen stayed
        // where it was.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.txt_logo1)).getText().toString();
    }

    private Intent withMode(PreferenceKeys.PasscodeMode mode) {
        return new Intent(app, PasscodeActivity.class).putExtra(PreferenceKeys.PASSCODE_MODE, mode);
    }

    @Test
    public void firstStartSetsAndConfirmsPasscode() {
        PasscodeActivity start = launch(null);
        // With no saved passcode, a plain launch finishes at once and starts the set screen.
        assertTrue(start.isFinishing());
        PasscodeActivity set = launch(next(start));
        assertEquals(app.getString(R.string.set_passcode_title), title(set));

        type(set, "1234");
        // Four digits on the set screen save nothing yet and instead lead to the Verify screen.
        assertEquals("", PreferenceStore.getString(app, PreferenceKeys.SAVED_PASSCODE));
        Intent verifyIntent = next(set);
        assertEquals(PreferenceKeys.PasscodeMode.Verify, verifyIntent.getSerializableExtra(PreferenceKeys.PASSCODE_MODE));

        PasscodeActivity verify = launch(verifyIntent);
        assertEquals(app.getString(R.string.confirm_passcode_activity_text_title), title(verify));
        type(verify, "1234");
        assertEquals(BaseActivity.class.getName(), next(verify).getComponent().getClassName());
        assertTrue(verify.isFinishing());
        // Only the matching Verify step stores the passcode and opens the main screen.
        assertEquals("1234", PreferenceStore.getString(app, PreferenceKeys.SAVED_PASSCODE));
    }

    @Test
    public void verifyMismatchKeepsSavedPasscodeAndSetRefusesIt() {
        PreferenceStore.putString(app, PreferenceKeys.SAVED_PASSCODE, "1234");
        PasscodeActivity set = launch(withMode(PreferenceKeys.PasscodeMode.Set));
        type(set, "5678");
        PasscodeActivity verify = launch(next(set));
        type(verify, "9999");
        assertEquals(app.getString(R.string.verify_passcode_activity_toast_two), ShadowToast.getTextOfLatestToast());
        // A Verify that does not match shows an error and keeps the old saved passcode. It sends
        // the flow back to a set screen, where the same digits start Verify again.
        assertEquals("1234", PreferenceStore.getString(app, PreferenceKeys.SAVED_PASSCODE));
        set = launch(next(verify));
        type(set, "5678");
        assertEquals(PreferenceKeys.PasscodeMode.Verify, next(set).getSerializableExtra(PreferenceKeys.PASSCODE_MODE));

        set = launch(withMode(PreferenceKeys.PasscodeMode.Set));
        type(set, "1234");
        // Setting the passcode that is already saved is refused: the field is emptied and no
        // screen is started.
        assertEquals(app.getString(R.string.set_passcode_activity_error_text_message_repeat), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) set.findViewById(R.id.editText_enter_passcode)).getText().toString());
        assertNull(next(set));
    }

    @Test
    public void unlockWithSavedPasscode() {
        PreferenceStore.putString(app, PreferenceKeys.SAVED_PASSCODE, "4321");
        PasscodeActivity enter = launch(null);
        assertEquals(app.getString(R.string.enter_passcode_activity_text_title), title(enter));
        TextView dots = enter.findViewById(R.id.textView_enter_passcode);

        type(enter, "12");
        // PASSCODE_DOTS is indexed by the number of digits typed, so after two digits the hint
        // shows two filled dots.
        assertEquals(PreferenceKeys.PASSCODE_DOTS[2], dots.getText().toString());
        assertNull(next(enter));
        type(enter, "34");
        assertEquals(app.getString(R.string.enter_passcode_activity_toast_one), ShadowToast.getTextOfLatestToast());
        // A wrong four-digit entry shows a toast, resets the hint to all empty dots and opens
        // nothing.
        assertEquals(PreferenceKeys.PASSCODE_DOTS[0], dots.getText().toString());
        assertNull(next(enter));

        type(enter, "4321");
        assertEquals(BaseActivity.class.getName(), next(enter).getComponent().getClassName());
    }

    @Test
    public void fieldHoldsAtMostFourDigitsAndHintTapFocusesIt() {
        PreferenceStore.putString(app, PreferenceKeys.SAVED_PASSCODE, "4321");
        PasscodeActivity enter = launch(null);
        EditText field = enter.findViewById(R.id.editText_enter_passcode);
        field.clearFocus();
        enter.findViewById(R.id.textView_enter_passcode).performClick();
        // Tapping the dot hint gives focus to the passcode field.
        assertTrue(field.hasFocus());
        // Six digits pasted at once reach the watcher as four: a wrong passcode, not a crash.
        field.setText("123456");
        // The first four digits, 1234, differ from the saved 4321, so the toast is the
        // wrong-passcode one.
        assertEquals(app.getString(R.string.enter_passcode_activity_toast_one), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePasscodeFromOldThroughSetAndVerify() {
        PreferenceStore.putString(app, PreferenceKeys.SAVED_PASSCODE, "1111");
        PasscodeActivity old = launch(withMode(PreferenceKeys.PasscodeMode.Old));
        assertEquals(app.getString(R.string.old_passcode_activity_text_title), title(old));
        // Old mode checks the entry against the saved passcode and shows the same toast as unlock,
        // and a wrong entry goes no further.
        type(old, "2222");
        assertEquals(app.getString(R.string.enter_passcode_activity_toast_one), ShadowToast.getTextOfLatestToast());
        assertNull(next(old));
        type(old, "1111");

        PasscodeActivity set = launch(next(old));
        // After the old passcode matches, the set and confirm screens use their change-passcode
        // titles.
        assertEquals(app.getString(R.string.set_passcode_title_new), title(set));
        type(set, "5678");
        PasscodeActivity verify = launch(next(set));
        assertEquals(app.getString(R.string.confirm_passcode_activity_text_title_new), title(verify));
        type(verify, "5678");
        assertEquals(BaseActivity.class.getName(), next(verify).getComponent().getClassName());
        // The new passcode replaces the old one only after Verify.
        assertEquals("5678", PreferenceStore.getString(app, PreferenceKeys.SAVED_PASSCODE));
    }

    @Test
    public void rootedDeviceShowsOnlyTheDialog() {
        // Build.TAGS containing test-keys is enough for RootChecker to report a rooted device.
        ShadowBuild.setTags("release-keys,test-keys");
        PasscodeActivity activity = launch(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // On a rooted device the passcode layout is not shown and no screen is started, so only
        // the dialog appears.
        assertNull(activity.findViewById(R.id.editText_enter_passcode));
        assertNull(next(activity));

        dialog.findViewById(R.id.btn_ok_root).performClick();
        assertFalse(dialog.isShowing());
        // The dialog's OK button dismisses it and finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void staleLegacySessionIsWiped() {
        String[][] legacy = {{"savePinDetails", PreferenceKeys.SAVED_PASSCODE}, {"secretKeyDetails", PreferenceKeys.SECRET_KEY},
                {"uniqueNumberDetails", PreferenceKeys.UNIQUE_NUMBER}, {"intanceList", PreferenceKeys.INSTANCE_LIST}};
        for (String[] store : legacy) {
            // commit writes synchronously, so each legacy store holds its value before the launch.
            app.getSharedPreferences(store[0], 0).edit().putString(store[1], "1234").commit();
        }
        launch(null);
        ApplicationContextHolder holder = ApplicationContextHolder.getInstance();
        // After one launch, each value the holder reads from the legacy stores is empty.
        assertEquals("", holder.getSavedPasscode());
        assertEquals("", holder.getSecretKey());
        assertEquals("", holder.getUniqueNumber());
        assertEquals("", holder.getInstanceList());
    }
}
