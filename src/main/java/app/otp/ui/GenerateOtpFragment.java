/*
 * Screen where the user picks an account instance, types a six-character value and sees an OTP
 * computed by OtpCalculator. A background task reads the account JSON from preferences with Gson
 * and collects the instance names. It preselects the default instance, then fills the autocomplete
 * on the UI thread. The item-click, clear and load paths all write the shared selection fields
 * (selectedInstance, secretKey, validationPasswordCount), which the generate button reads.
 * setupViews runs from onCreateView, after onAttach has stored the activity that the background
 * task posts back to.
 */
package app.otp.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.otp.generator.OtpCalculator;
import com.google.gson.Gson;
import app.model.Account;
import app.model.Instance;
import preferences.PreferenceKeys;
import preferences.PreferenceStore;

import org.dralatec.arcos.otp.ApplicationContextHolder;
import org.dralatec.arcos.otp.CustomAutoComplete;
import org.dralatec.pam.otp.R;

public class GenerateOtpFragment extends Fragment {

    /**
     * Set in onAttach and again in onCreateView, and cleared in onDetach.
     */
    private Context context;
    private Activity activity;
    private Button generateButton;
    private TextView challengeText;
    private EditText otpInput;
    private CustomAutoComplete instanceSelector;
    private ImageView clearButton;

    /**
     * Filled on the background thread and then handed to the adapter.
     */
    private List<String> instanceNames = new ArrayList<String>();

    /**
     * -1 means no instance is selected; the clear button restores this.
     */
    private Integer selectedIndex = -1;
    private Instance selectedInstance = null;

    String secretKey;
    String uniqueNumber;
    String challenge;
    /**
     * Passed to OtpCalculator as pwdlen: only the exact string "8" yields an 8-digit OTP.
     */
    String validationPasswordCount;
    private String selectedName;
    private OtpCalculator otpCalculator;
    private Account account;
    private ApplicationContextHolder holder;

    private void setupViews(View view) {

        otpCalculator = new OtpCalculator(getActivity());

        challengeText =  view.findViewById(R.id.txt_challenge);
        otpInput =  view.findViewById(R.id.generate_otp_txtfield);
        instanceSelector =  view.findViewById(R.id.acv_instance_name_gof);
        clearButton =  view.findViewById(R.id.iv_clear_gof);

        // Set dropdown background.
        Drawable dropdownBackground = getResources().getDrawable(R.drawable.autocomplete_dropdown);
        instanceSelector.setDropDownBackgroundDrawable(dropdownBackground);

        // Instance selector selection listener.
        instanceSelector.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {

                String selectedValue = parent.getItemAtPosition(pos).toString();
                otpInput.requestFocus();
                int counter = 0;
                // Relies on account having been loaded by the background task. With duplicate
                // names, the last match wins because the loop does not break.
                for (Instance i : account.getInstances()) {
                    if (i.getName().equals(selectedValue)) {
                        selectedIndex = counter;
                        selectedInstance = i;
                        secretKey  = selectedInstance.getValidationKey();
                        selectedName = selectedInstance.getName();
                        validationPasswordCount=selectedInstance.getValidationPassword();
                    }
                    counter++;
                }
            }
        });

        instanceSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instanceSelector.showDropDown();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the selection and the output only when the selector has text.
                if (!instanceSelector.getText().toString().trim().isEmpty()) {
                    instanceSelector.setText("");
                    secretKey = "";
                    selectedIndex = -1;
                    selectedInstance = null;
                    selectedName="";
                    challengeText.setText("- - - - - -");
                    otpInput.setText("");
                    otpInput.clearFocus();
                }
            }
        });

        instanceSelector.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!instanceSelector.getText().toString().trim().isEmpty()) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        otpInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Focusing the input replaces any previously shown OTP with the placeholder.
                    challengeText.setText("- - - - - -");
                }
            }
        });

        generateButton =  view.findViewById(R.id.generate_otp_button);
        generateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (selectedInstance != null && !secretKey.equals("")) {

                    String otpSeed = otpInput.getText().toString();
                    challenge = challengeText.getText().toString();

                    // The typed value must be exactly six characters.
                    if (!TextUtils.isEmpty(otpSeed) && otpSeed.length() == 6) {
                        // The typed value is the challenge and secretKey is the key.
                        // String.valueOf turns a null count into "null", which selects the 7-digit
                        // branch.
                        String result = otpCalculator.generateOtp(uniqueNumber, otpSeed, secretKey,String.valueOf(validationPasswordCount));
                        if (result.isEmpty()) {
                            Toast.makeText(context, R.string.unable_generate_otp, Toast.LENGTH_LONG).show();
                            return;
                        } else {

                            StringBuilder builder = new StringBuilder();
                            char[] res = result.toCharArray();
                            // Inserts a space before each group of four, so "12345678" becomes "
                            // 1234 5678" and "1234567" becomes " 1234 567".
                            for (int i = 0; i < result.length(); i++) {
                                if (i % 4 == 0) {
                                    builder.append(" ");
                                }
                                builder.append(res[i]);
                            }
                            challengeText.setText(builder.toString());
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.generate_otp_activity_toast_one, Toast.LENGTH_SHORT).show();
                    }
                    // Clears the input after every attempt once an instance is selected, whether
                    // the value was valid or not.
                    otpInput.setText("");
                } else {
                    Toast.makeText(getActivity(), R.string.generate_otp_select_instance, Toast.LENGTH_SHORT).show();
                }
            }
        });


        challengeText.setText("- - - - - -");


        // Runs off the main thread because it reads preferences and parses JSON. Any exception
        // ends the load, leaving the selector without entries.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    String accJson =  PreferenceStore.getString(context, PreferenceKeys.INSTANCE_LIST);
                    Account acc = new Gson().fromJson(accJson, Account.class);
                    account = acc;
                    uniqueNumber = acc.getUniqueId();
                    System.out.println("uniqueNumber----->" + uniqueNumber);

                    int counter = 0;

                    for (Instance i : acc.getInstances()) {

                        instanceNames.add(i.getName());
                        // Preselects the default instance; if several are flagged, the last one
                        // wins.
                        if (i.getDefault()) {
                            selectedIndex = counter;
                            selectedInstance = i;
                            selectedName= i.getName();
                            validationPasswordCount=i.getValidationPassword();
                            secretKey = i.getValidationKey();
                        }
                        counter++;
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.autocomplete_list_item, instanceNames);

                    // The adapter and selection text must be applied on the UI thread; activity
                    // comes from onAttach.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            instanceSelector.setText(selectedName);
                            if(selectedName!=null && !selectedName.isEmpty()) {
                                otpInput.requestFocus();
                            }
                            // A threshold of 0 lets the dropdown open even with empty text.
                            instanceSelector.setThreshold(0);
                            instanceSelector.setAdapter(adapter);
                        }
                    });
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the context only when it is an Activity, because the background task needs
        // runOnUiThread.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
            this.context = context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_generate_otp, container, false);
        holder = ApplicationContextHolder.getInstance();
        context = getActivity();
        setupViews(view);
        return view;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only context is cleared; activity keeps its reference.
        context = null;
    }

}
