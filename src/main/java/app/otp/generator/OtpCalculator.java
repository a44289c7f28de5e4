package app.otp.generator;

import android.content.Context;

public class OtpCalculator {

    String lastResult = "";
    private Context context;

    public OtpCalculator(Context context) {
        this.context = context;
    }

    /**
     * @param unique_id      Unique id; its characters 8 to 14 are used (String)
     * @param challenge      Challenge (String, representing double)
     * @param seed           Seed (String, representing double)
     * @param key            Key (String, representing double)
     * @param pwdlen         "8" gives an 8-digit OTP, any other value a 7-digit one (String)
     * @return otp           The OTP (String)
     */
    protected String computeOtp(String unique_id, String challenge, String seed, String key, String pwdlen) {

        double ddivisor;
        String otp;

        double d_uiq_id = Double.parseDouble(unique_id.substring(8, 15));
        double d_challenge = Double.parseDouble(challenge);
        double d_seed = Double.parseDouble(seed);

        if (pwdlen.equals("8"))
        {
            System.out.println("validationPasswordCount is 8");
            ddivisor = 90000000;
            otp=String.valueOf((int)((d_uiq_id*d_seed * Double.parseDouble(key)* d_challenge % ddivisor) + 10000000.0));
        }
        else {
            System.out.println("validationPasswordCount is not 8");
            ddivisor = 9000000;

            otp=Double.toString(d_uiq_id * d_seed* Double.parseDouble(key.substring(1,6)) * d_challenge  % ddivisor  +  1000000.0).substring(0, 7);
        }
        System.out.println(otp);
        return otp;
    }

    public String generateOtp(String unique_id, String challenge, String seed, String pwdlen) {
        lastResult = computeOtp(unique_id, challenge, "9999999", seed, pwdlen);
        return lastResult;
    }
}
