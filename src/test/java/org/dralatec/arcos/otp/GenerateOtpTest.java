/*
 * Tests the Generate OTP screen inside BaseActivity: picking an instance in the
 * CustomAutoComplete, entering a challenge and reading the grouped password. The generate helper
 * fills the challenge field, clicks the button and returns the text of txt_challenge. The tests
 * compare that text against Screens.otp for the same id, challenge and key. Accounts are stored
 * with Screens.storeAccount before the main screen opens.
 */
package org.dralatec.arcos.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.dralatec.pam.otp.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GenerateOtpTest {

    private static String generate(BaseActivity main, String challenge) {
        ((EditText) main.findViewById(R.id.generate_otp_txtfield)).setText(challenge);
        main.findViewById(R.id.generate_otp_button).performClick();
        return ((TextView) main.findViewById(R.id.txt_challenge)).getText().toString();
    }

    private static String grouped(String otp) {
        // The shown password is a leading space, the first four digits, a space and the rest, so
        // 12345678 becomes " 1234 5678".
        return " " + otp.substring(0, 4) + " " + otp.substring(4);
    }

    @Test
    public void generateForDefaultAndPickedInstance() {
        Screens.storeAccount(Screens.instance("Work", "12345678", "8", true), Screens.instance("Home", "23456789", "7", false));
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard output is captured from before the screen opens, so anything printed during
        // generation ends up in log.
        System.setOut(new PrintStream(log, true));
        BaseActivity main = Screens.openMain();
        CustomAutoComplete selector = main.findViewById(R.id.acv_instance_name_gof);
        // The instance marked default is preselected.
        assertEquals("Work", selector.getText().toString());

        String work = generate(main, "123456");
        assertEquals(grouped(Screens.otp(Screens.UNIQUE_ID, "123456", "12345678", true)), work);

        selector.showDropDown();
        // The looper is idled so the drop-down list is populated before position 1, the second
        // stored instance, is selected and completed.
        shadowOf(Looper.getMainLooper()).idle();
        selector.setListSelection(1);
        selector.performCompletion();
        assertEquals("Home", selector.getText().toString());
        String home = generate(main, "123456");
        assertEquals(grouped(Screens.otp(Screens.UNIQUE_ID, "123456", "23456789", false)), home);
        assertNotEquals(work, home);
        // System.out is restored before the checks, and neither validation key may appear in what
        // was printed.
        System.setOut(out);
        assertFalse(log.toString().contains("12345678"));
        assertFalse(log.toString().contains("23456789"));
    }

    @Test
    public void refusedChallengeAndClearedSelection() {
        Screens.storeAccount(Screens.instance("Work", "12345678", "8", true));
        BaseActivity main = Screens.openMain();
        // A five-digit challenge is refused with a toast, while six digits are accepted below.
        generate(main, "12345");
        assertEquals(Screens.app().getString(R.string.generate_otp_activity_toast_one), ShadowToast.getTextOfLatestToast());

        generate(main, "123456");
        View clear = main.findViewById(R.id.iv_clear_gof);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        // The clear icon appears once a password is shown. Tapping it hides the icon and resets
        // the display to the dashed placeholder.
        assertEquals(View.GONE, clear.getVisibility());
        assertEquals("- - - - - -", ((TextView) main.findViewById(R.id.txt_challenge)).getText().toString());

        generate(main, "123456");
        // Clearing also empties the instance selection, so the next generate asks for an instance
        // and leaves the placeholder shown.
        assertEquals(Screens.app().getString(R.string.generate_otp_select_instance), ShadowToast.getTextOfLatestToast());
        assertEquals("- - - - - -", ((TextView) main.findViewById(R.id.txt_challenge)).getText().toString());
    }
}
