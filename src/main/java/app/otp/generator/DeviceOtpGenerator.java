/*
 * Produces numeric one-time codes and a device identifier on an Android device. calculateOtp
 * multiplies seven digits of the unique id by the challenge, seed and key, then reduces the
 * product to a 7- or 8-digit string. generateOtpFromDeviceId and verifyOtp both start from the
 * fixed seed "9999999". verifyOtp feeds each result back in as the next seed. buildDeviceId turns
 * parts of the Android ID into a 14-digit number and appends a Luhn-style check digit.
 * generateRandomCode draws an 8-digit code from SecureRandom.
 */
package app.otp.generator;

import android.content.Context;
import android.provider.Settings;

import java.security.SecureRandom;
import java.util.Random;

import org.dralatec.arcos.otp.ApplicationContextHolder;

public class DeviceOtpGenerator {

    /**
     * Holds the latest value returned by generateOtpFromDeviceId; it starts empty.
     */
    String lastResult = "";
    private Context context;
    private ApplicationContextHolder holder;

    public DeviceOtpGenerator(Context context) {
        this.context = context;
        holder = ApplicationContextHolder.getInstance();
    }

    public String generateRandomCode() {
        try {
            // randomInRange returns an integer in [10000000, 99999999], so a successful result has
            // eight digits.
            return randomInRange(10000000,99999999);
        } catch (Exception e) {
            return e.toString();
        }
    }

    /**
     * @param unique_id       Unique id; its characters 8 to 14 are used (String)
     * @param challenge      Challenge (String, representing double)
     * @param seed           Seed (String, representing double)
     * @param key            Key (String, representing double)
     * @param pwdlen         A value of 8 characters gives an 8-digit OTP, any other a 7-digit one (String)
     * @return otp           The OTP (String)
     */
    protected String calculateOtp(String unique_id, String challenge, String seed, String key, String pwdlen) {

        double ddivisor;
        String otp;

        // Takes the seven characters at indexes 8 to 14, so an id shorter than 15 characters
        // throws StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
        double d_uiq_id = Double.parseDouble(unique_id.substring(8, 15));
        double d_challenge = Double.parseDouble(challenge);
        double d_seed = Double.parseDouble(seed);

        // The branch depends on the length of pwdlen, not its value, so "8" (length 1) takes the
        // 7-digit branch and "12345678" takes the 8-digit one.
        if (pwdlen.length()==8)
        {
            System.out.println("validationPasswordCount is 8"+pwdlen.length());
            ddivisor = 90000000;
            // The modulo gives [0, 90000000), and adding 10000000 keeps eight digits. For example,
            // a product of 123456789 gives 33456789, then 43456789.
            otp=String.valueOf((int)((d_uiq_id*d_seed * Double.parseDouble(key)* d_challenge % ddivisor) + 10000000.0));
        }
        else {
            System.out.println("validationPasswordCount is not 8"+pwdlen.length());
            ddivisor = 9000000;

            // Only key characters 1 to 5 are used, so the key needs at least 6 characters. The sum
            // stays below 10^7, so Double.toString prints plain decimals: 234567.0 becomes
            // "1234567.0", and the first seven characters give "1234567".
            otp=Double.toString(d_uiq_id * d_seed* Double.parseDouble(key.substring(1,6)) * d_challenge  % ddivisor  +  1000000.0).substring(0, 7);
        }
        System.out.println(otp);
        return otp;
    }

    // Compares the given value with up to 25 chained OTPs; "1" on a match, else "2".
    public String verifyOtp(String unique_id, String challenge, String seed, String key) {
        int count = 25, i;
        String status;

        status = "2";
        String last_result = "9999999";

        for (i = 1; i <= count; i++)
        {
            // Each round uses the previous OTP as its seed. The candidate is also passed as
            // pwdlen, so an 8-character candidate is checked against 8-digit results.
            last_result = calculateOtp(unique_id, challenge, last_result, key, seed);

            if (seed.compareTo(last_result) == 0)
            {
                status = "1";
                break;
            }
        }
        return status;
    }


    // Builds a numeric id from the Android id and appends a check digit.
    public String buildDeviceId() {

        String newID = null;
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        System.out.println("Android Id:" + android_id);

        // ANDROID_ID is read as hex here: the first four and the last eight characters are parsed
        // in base 16 below.
        String firstFourDigit = android_id.substring(0, 4);
        String lastEightDigit = android_id.substring(android_id.length() - 8, android_id.length());

        System.out.println("four digit" + firstFourDigit);
        System.out.println("Last eight digit" + lastEightDigit);

        // Four hex digits give 0 to 65535 (up to 5 decimal digits), and eight give up to
        // 4294967295 (up to 10 digits).
        Long firstFour = Long.parseLong(firstFourDigit.trim(), 16);
        Long lastEight = Long.parseLong(lastEightDigit.trim(), 16);

        System.out.println("four digit-->" + firstFour.toString());
        System.out.println("last eight digit --> digit" + lastEight.toString());

        String firstnum = firstFour.toString();
        String lastnum = lastEight.toString();

        // Left-pads with zeros: a 5-digit first part pads the last to 8 digits, and a 4-digit
        // first part pads it to 9. A first part under 4 digits is padded to 4, for example 255
        // becomes "0255", and the last part to 9.
        if ((firstnum.length() == 5) & (lastnum.length() < 8)) {

            int zerocount1 = lastnum.length();
            String sb1 = "";
            for (int i = zerocount1; i < 8; i++) {
                sb1 = sb1 + "0";
            }

            sb1 = sb1 + lastnum;
            lastnum = sb1;
        } else if ((firstnum.length() == 4) & (lastnum.length() < 9)) {

            int zerocount1 = lastnum.length();
            String sb1 = "";
            for (int i = zerocount1; i < 9; i++) {
                sb1 = sb1 + "0";
            }

            sb1 = sb1 + lastnum;
            lastnum = sb1;
        } else if (firstnum.length() < 4) {
            int zerocount = firstnum.length();
            String sb = "";
            for (int i = zerocount; i < 4; i++) {
                sb = sb + "0";
            }

            sb = sb + firstnum;
            firstnum = sb;
            zerocount = lastnum.length();
            sb = "";
            if (zerocount < 9) {
                for (int i = zerocount; i < 9; i++) {
                    sb = sb + "0";
                }
            }

            sb = sb + lastnum;
            lastnum = sb;
        }

        System.out.println("First Number = " + firstnum);

        String cont = firstnum + lastnum;

        // Normalises to 14 characters by truncating longer values or appending one "0", so a
        // 13-character value becomes 14.
        if (cont.length() > 14) {
            cont = cont.substring(0, 14);
        } else if (cont.length() < 14) {
            cont = cont + "0";
        }

        System.out.println("cont --> " + cont);

        // Luhn-style sum: digits at odd indexes are doubled, and a two-digit result adds its
        // digits, so 7 becomes 14, which adds 1+4.
        int sum = 0;
        for (int i = 0; i < cont.length(); i++) {
            try {
                char tempc = cont.charAt(i);
                int temp = Character.getNumericValue(tempc);

                if (i % 2 != 0) {
                    temp = temp * 2;
                }
                if (temp > 9) {
                    sum = sum + (temp / 10) + (temp % 10);
                } else {
                    sum = sum + temp;
                }

            } catch (NumberFormatException e) {

            }

        }
        System.out.println("Total Sum : " + String.valueOf(sum));
        // The check digit brings the sum up to a multiple of ten: a sum of 47 gives 3, and a sum
        // of 50 gives 0.
        int tempsum = sum % 10;
        if (tempsum != 0) {
            tempsum = 10 - tempsum;
        }
        newID = cont + String.valueOf(tempsum);
        System.out.println("Final New ID of length " + newID.length() + " : " + newID);
        System.out.println("id" + newID);
        return newID;
    }

    protected String randomInRange(int low, int high) {
        Random r = new SecureRandom();
        // The width is computed in long to avoid int overflow. Here it is 90000000 × [0,1),
        // truncated and then shifted by low.
        int result = (int) ((long) ((high - (long) low + 1L) * r.nextDouble()) + low);
        return Integer.toString(result);
    }


    public String generateOtpFromDeviceId(String unique_id, String challenge, String seed) {
        // Passes "9999999" as the seed, the argument named seed as the key, and challenge as
        // pwdlen, so an 8-character challenge yields an 8-digit OTP.
        lastResult = calculateOtp(unique_id, challenge, "9999999", seed, challenge);
        return lastResult;
    }
}
