/*
 * Exercises DeviceOtpGenerator under Robolectric: the device id it derives from the secure
 * ANDROID_ID setting, its check of an issued password, and the random validation keys it draws.
 * Expected passwords come from Screens.otp, so the generator is compared against that helper
 * rather than against fixed digits.
 */
package app.otp.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import java.util.HashSet;
import java.util.Set;

import org.dralatec.arcos.otp.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceOtpGeneratorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void deviceIdIsPaddedToFourteenDigitsWithCheckDigit() {
        String[][] cases = {
                {"a1b2c3d4e5f60718", "413943858106133"},
                {"00120000000000ff", "001800000025504"},
                {"10000000000000ff", "409600000025506"},
                {"ffff0000000000ff", "655350000025509"}};
        for (String[] device : cases) {
            // Each case writes its ANDROID_ID before building a fresh generator, and the raw id is
            // the assertion message, so a failure names its case.
            Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, device[0]);
            assertEquals(device[0], device[1], new DeviceOtpGenerator(context).buildDeviceId());
        }
    }

    @Test
    public void sevenDigitPasswordIsCheckedOnTheSevenDigitChain() {
        String uniqueId = "413943858106133";
        String key = "23456789";
        // Screens.otp gets false here, while the 8-digit issuedPassword in InstanceSettingsTest
        // passes true.
        String issued = Screens.otp(uniqueId, "999999", key, false);
        DeviceOtpGenerator generator = new DeviceOtpGenerator(context);
        assertEquals("1", generator.verifyOtp(uniqueId, "999999", issued, key));
        // Dropping the first digit and appending 0 keeps the length but changes the digits, and
        // verifyOtp is expected to answer 2 instead of 1.
        assertEquals("2", generator.verifyOtp(uniqueId, "999999", issued.substring(1) + "0", key));
    }

    @Test
    public void validationKeysDrawnTogetherDiffer() {
        DeviceOtpGenerator generator = new DeviceOtpGenerator(context);
        Set<String> keys = new HashSet<>();
        for (int i = 0; i < 20; i++) {
            String key = generator.generateRandomCode();
            assertTrue(key, key.matches("[1-9][0-9]{7}"));
            keys.add(key);
        }
        // Twenty keys, each eight digits with a nonzero first digit, must all be distinct.
        assertEquals(20, keys.size());
    }
}
