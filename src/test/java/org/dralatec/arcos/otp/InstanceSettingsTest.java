/*
 * Tests the instance settings screen, where an instance is created from a name and a validation
 * password, or edited later. The password must be the one issued for this device's unique id and
 * the shown validation key. The submit helper fills the name, password and default checkbox and
 * presses the validate button. Results are read back from the toast and from the Account returned
 * by Screens.storedAccount. Passwords are built with the same Screens.otp used by the other screen
 * tests, so a valid entry is one that helper would issue.
 */
package org.dralatec.arcos.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.dralatec.pam.otp.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.model.Account;
import app.model.Instance;

@RunWith(RobolectricTestRunner.class)
public class InstanceSettingsTest {

    private static String text(BaseActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The 8-digit validation password that the issuing side computes from an id and key. */
    private static String issuedPassword(String uniqueId, String key) {
        return Screens.otp(uniqueId, "999999", key, true);
    }

    private static void submit(BaseActivity main, String name, String password, boolean isDefault) {
        ((EditText) main.findViewById(R.id.txt_instance_name)).setText(name);
        ((EditText) main.findViewById(R.id.txt_validation_password2)).setText(password);
        ((CheckBox) main.findViewById(R.id.cbMarkasDefault)).setChecked(isDefault);
        main.findViewById(R.id.btn_phone_validate).performClick();
    }

    private static String toast(int id) {
        return Screens.app().getString(id);
    }

    @Test
    public void addInstanceWithIssuedPassword() {
        BaseActivity main = Screens.openMain();
        // The device id is shown grouped with spaces, so the spaces are removed before it is
        // compared with the stored Account, which already holds this id when the screen opens.
        String uniqueId = text(main, R.id.txt_unique_id).replace(" ", "");
        assertEquals(uniqueId, Screens.storedAccount().getUniqueId());
        // Grouping puts a leading space, the first four digits and a space before the next four,
        // so an id starting 12345678 shows " 1234 5678" in its first ten characters.
        assertEquals(" " + uniqueId.substring(0, 4) + " " + uniqueId.substring(4, 8), text(main, R.id.txt_unique_id).substring(0, 10));
        String key = text(main, R.id.txt_validation_key);

        // The password is computed from the id and the key that this screen displays, so it is one
        // the screen accepts.
        submit(main, "Work", issuedPassword(uniqueId, key), true);
        assertEquals(toast(R.string.app_settings_toast_four), ShadowToast.getTextOfLatestToast());
        Instance saved = Screens.storedAccount().getInstances().get(0);
        assertEquals("Work", saved.getName());
        assertEquals(key, saved.getValidationKey());
        // The instance records "8" as its validation password, matching the 8-digit password
        // submitted.
        assertEquals("8", saved.getValidationPassword());
        assertTrue(saved.getDefault());
        assertEquals(saved.getValidationCode(), text(main, R.id.txt_validation_code));
        assertEquals("Update", text(main, R.id.btn_phone_validate));
        // After saving, the screen switches to update mode: the button reads Update and the
        // password field is locked.
        assertFalse(main.findViewById(R.id.txt_validation_password2).isEnabled());

        // A later open keeps the device id; a second default takes the flag from the first.
        Screens.tapRow(main, 5);
        assertEquals(uniqueId, text(main, R.id.txt_unique_id).replace(" ", ""));
        // The key is read again from the reopened screen before the second password is computed
        // from it.
        submit(main, "Home", issuedPassword(uniqueId, text(main, R.id.txt_validation_key)), true);
        Account account = Screens.storedAccount();
        assertEquals(2, account.getInstances().size());
        assertFalse(account.getInstances().get(0).getDefault());
        // Only one instance stays default: marking Home as default clears the flag on Work.
        assertTrue(account.getInstances().get(1).getDefault());

        // Generate OTP reads the Account that this screen wrote.
        Screens.tapRow(main, 2);
        // The Generate OTP selector starts on Home, the new default, because it reads the same
        // stored Account.
        assertEquals("Home", text(main, R.id.acv_instance_name_gof));
    }

    @Test
    public void refusedEntriesSaveNothing() {
        Screens.storeAccount(Screens.instance("Work", "12345678", "8", true));
        BaseActivity main = Screens.openMain();
        Screens.tapRow(main, 5);
        // The cases run in order against one open screen, and each expected toast names the check
        // that refuses it: an empty name, a name already stored, an empty password, a password of
        // the wrong length, and an 8-digit password that does not verify.
        Object[][] cases = {
                {"", "12345678", R.string.instance_settings_instance_name_necessary},
                {"Work", "12345678", R.string.instanc_settings_already_exists},
                {"Home", "", R.string.instance_settings_toast_one},
                {"Home", "123456", R.string.instance_settings_toast_two},
                {"Home", "12345678", R.string.invalid_otp}};
        for (Object[] entry : cases) {
            submit(main, (String) entry[0], (String) entry[1], false);
            assertEquals(toast((Integer) entry[2]), ShadowToast.getTextOfLatestToast());
            // A refused entry adds no instance, so the count stays at the one stored before.
            assertEquals(1, Screens.storedAccount().getInstances().size());
        }
        // The password field is empty after the last, unverified attempt.
        assertEquals("", text(main, R.id.txt_validation_password2));
    }

    @Test
    public void editInstanceNameAndDefault() {
        Screens.storeAccount(Screens.instance("Work", "12345678", "8", true), Screens.instance("Home", "23456789", "7", false));
        BaseActivity main = Screens.openMain();
        Screens.tapRow(main, 6);
        androidx.recyclerview.widget.RecyclerView list = main.findViewById(R.id.rv_manage_instance);
        // Tapping the edit icon on position 1 opens Home in the settings screen, and settle lets
        // the fragment change finish before its fields are read.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_edit).performClick();
        Screens.settle();

        assertEquals("Home", text(main, R.id.txt_instance_name));
        // The stored validation code is shown and the password field is locked, so only the name
        // and the default flag can change.
        assertEquals("1234567", text(main, R.id.txt_validation_code));
        assertFalse(((CheckBox) main.findViewById(R.id.cbMarkasDefault)).isChecked());
        assertEquals("Update", text(main, R.id.btn_phone_validate));
        assertFalse(main.findViewById(R.id.txt_validation_password2).isEnabled());

        // In update mode an empty password is accepted. The new name and default flag are saved in
        // place at index 1, and Work loses its default.
        submit(main, "Home2", "", true);
        assertEquals(toast(R.string.instance_settings_update_successful), ShadowToast.getTextOfLatestToast());
        Account account = Screens.storedAccount();
        assertEquals("Home2", account.getInstances().get(1).getName());
        assertTrue(account.getInstances().get(1).getDefault());
        assertFalse(account.getInstances().get(0).getDefault());

        int toasts = ShadowToast.shownToastCount();
        main.findViewById(R.id.btn_phone_validate).performClick();
        // A second tap on Update right after the save shows no further toast.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
