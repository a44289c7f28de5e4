/*
 * Runs the passcode screen in one of four modes taken from the intent: Set, Verify, Enter and Old,
 * with Enter as the fallback when no mode is passed. onCreate stops on a device the root check
 * flags, redirects Enter or Old to Set when no passcode is stored, and otherwise lays out the
 * field with a title for the mode. A text watcher redraws the dot hint on each change. Once four
 * characters are typed, it compares them with either the stored passcode or the one handed over by
 * Set, then either clears the field or starts the next screen. Set leads to Verify, Verify stores
 * the passcode and opens BaseActivity, Enter opens BaseActivity, and Old leads to Set.
 */
package org.dralatec.arcos.otp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.dralatec.pam.otp.R;

import preferences.PreferenceKeys;
import preferences.PreferenceStore;
import security.RootChecker;

public class PasscodeActivity extends AppCompatActivity {

    /**
     * Read by the watcher on every completed entry, so it must be set in onCreate before
     * setupPasscodeWatcher runs.
     */
    private PreferenceKeys.PasscodeMode mode;
    private TextView hintText;
    private EditText passcodeField;
    private ApplicationContextHolder appContextHolder;
    private TextView titleText;
    private String enteredPasscode;
    /**
     * Used by the watcher as the Context for its PreferenceStore calls.
     */
    private Context context;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // On a flagged device only a non-cancelable dialog is shown; its OK button closes the
        // activity, and none of the passcode fields are set up.
        RootChecker checker = new RootChecker(PasscodeActivity.this); //jailbreak/root check
        if (checker.isDeviceRooted()) {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.root_detected_dialog);
            dialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setCancelable(false);
            Button btnOK = dialog.getWindow().findViewById(R.id.btn_ok_root);
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.show();

        } else {

            this.appContextHolder = ApplicationContextHolder.getInstance();
            // The savePinDetails file is read through the holder here, while the passcode checks
            // below read SAVED_PASSCODE through PreferenceStore.
            if (!appContextHolder.getSavedPasscode().equals("")) {
                PreferenceStore.clearStaleSession(appContextHolder, this);
            }

            String passCode = PreferenceStore.getString(this, PreferenceKeys.SAVED_PASSCODE);
            // The mode arrives as a Serializable extra; BaseActivity's position 7 and a launch
            // with no extras both leave it null.
            mode = (PreferenceKeys.PasscodeMode) getIntent().getSerializableExtra(PreferenceKeys.PASSCODE_MODE);
            if (mode == null) {
                mode = PreferenceKeys.PasscodeMode.Enter;
            }

            // Enter and Old need a passcode to compare against. Without one, the screen restarts
            // itself in Set mode and this instance finishes without a layout.
            if ((mode.equals(PreferenceKeys.PasscodeMode.Enter) || mode.equals(PreferenceKeys.PasscodeMode.Old)) && (TextUtils.isEmpty(passCode) || passCode == null || passCode.equals(""))) {
                Intent intent = new Intent(PasscodeActivity.this, PasscodeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(PreferenceKeys.PASSCODE_MODE, PreferenceKeys.PasscodeMode.Set);
                startActivity(intent);
                finish();
            } else {
                setContentView(R.layout.enter_passcode);
                passcodeField = findViewById(R.id.editText_enter_passcode);
                hintText = findViewById(R.id.textView_enter_passcode);
                titleText = findViewById(R.id.txt_logo1);
                // Shows the hint for the field's current length, normally 0 at this point;
                // PASSCODE_DOTS needs an entry for every length the field can reach.
                hintText.setText(PreferenceKeys.PASSCODE_DOTS[passcodeField.getText().length()]);
                switch (mode) {   //Titles for passcode activities change based upon mode
                    case Set:
                        // passCode here is the stored passcode, so an empty value means first-time
                        // setup and a non-empty one means a change.
                        if (passCode.isEmpty())
                            titleText.setText(getString(R.string.set_passcode_title));
                        else
                            titleText.setText(getString(R.string.set_passcode_title_new));
                        break;
                    case Verify:
                        if (passCode.isEmpty())
                            titleText.setText(getString(R.string.confirm_passcode_activity_text_title));
                        else
                            titleText.setText(getString(R.string.confirm_passcode_activity_text_title_new));
                        break;
                    case Enter:
                        titleText.setText(R.string.enter_passcode_activity_text_title);
                        break;
                    case Old:
                        titleText.setText(R.string.old_passcode_activity_text_title);
                        break;
                    default:
                        Log.e("Unknown mode", "unable to navigate");
                        Toast toast = Toast.makeText(getApplicationContext(), R.string.unknown_mode, Toast.LENGTH_SHORT);
                        toast.show();
                        passcodeField.setText("");
                        break;
                }
                // The watcher is attached only after the field exists and the mode for this screen
                // is fixed.
                setupPasscodeWatcher();
                passcodeField.requestFocus();
            }
        }
    }

    /**
     * The first tap moves focus to the field; once it has focus, each further tap toggles the soft
     * keyboard.
     */
    public void textViewTapped(View target) {
        try {
            if (!passcodeField.hasFocus()) {
                passcodeField.requestFocus();
            } else {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        } catch (Exception e) {
        }
    }

    // Used for the passcode
    private void setupPasscodeWatcher() {
        // All passcode checking happens in this listener, and the check starts only when the text
        // reaches four characters.
        passcodeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Runs on every edit, including the setText("") resets below, so clearing the
                // field shows PASSCODE_DOTS[0] again.
                hintText.setText(PreferenceKeys.PASSCODE_DOTS[s.length()]);

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an exact length of 4 triggers a check; any other length does nothing here.
                if (s.length() == 4) {
                    String savedPin = PreferenceStore.getString(context, PreferenceKeys.SAVED_PASSCODE);
                    // Set puts the new passcode here when it starts Verify; the other modes ignore
                    // this value.
                    String savedPinChk = getIntent().getStringExtra(PreferenceKeys.SAVED_PASSCODE);
                    enteredPasscode = passcodeField.getText().toString();

                    Intent intent = null;
                    InputMethodManager inputMethodManager = null;


                    // Verify compares the entry with the passcode that Set handed on (savedPinChk);
                    // the other modes compare it with the stored passcode.
                    if ((mode.equals(PreferenceKeys.PasscodeMode.Verify) && enteredPasscode.equals(savedPinChk)) || (!mode.equals(PreferenceKeys.PasscodeMode.Verify) && enteredPasscode.equals(savedPin))) {
                        // Example with stored 1234: Set plus 1234 lands here and is rejected as a
                        // repeat. Set plus 5678 goes to the else branch and on to Verify with
                        // 5678, and Verify plus 5678 lands here and saves it.
                        Toast toast;
                        switch (mode) {
                            case Set:
                                // The new passcode must differ from the saved one
                                toast = Toast.makeText(getApplicationContext(), R.string.set_passcode_activity_error_text_message_repeat, Toast.LENGTH_SHORT);
                                toast.show();
                                passcodeField.setText("");
                                break;
                            case Verify:
                                String currentPin = PreferenceStore.getString(context, PreferenceKeys.SAVED_PASSCODE);
                                if (currentPin == null || currentPin.isEmpty()) {
                                    Toast.makeText(PasscodeActivity.this.getApplicationContext(), R.string.verify_passcode_activity_toast_four, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(PasscodeActivity.this.getApplicationContext(), R.string.verify_passcode_activity_toast_four, Toast.LENGTH_LONG).show();
                                }
                                // Stores the new passcode now that it is confirmed.
                                PreferenceStore.putString(context, PreferenceKeys.SAVED_PASSCODE, enteredPasscode);
                                // Hides the soft keyboard before this screen is replaced.
                                inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(passcodeField.getWindowToken(), 0);
                                intent = new Intent(PasscodeActivity.this, BaseActivity.class);
                                break;
                            case Enter:
                                inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(passcodeField.getWindowToken(), 0);
                                intent = new Intent(PasscodeActivity.this, BaseActivity.class);
                                break;
                            case Old:
                                inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(passcodeField.getWindowToken(), 0);
                                // Old mode only checks the current passcode; the new one is chosen
                                // in a fresh Set screen, which shows the change title because a
                                // passcode is stored.
                                intent = new Intent(PasscodeActivity.this, PasscodeActivity.class);
                                intent.putExtra(PreferenceKeys.PASSCODE_MODE, PreferenceKeys.PasscodeMode.Set);
                                break;
                            default:
                                Log.e("Unknown mode", "unable to navigate");
                                toast = Toast.makeText(getApplicationContext(), R.string.unknown_mode, Toast.LENGTH_SHORT);
                                toast.show();
                                passcodeField.setText("");
                        }

                    } else {
                        Toast toast;
                        switch (mode) {
                            case Set:
                                // The new passcode goes to Verify unsaved. Verify compares against
                                // it, and a mismatch sends the user back to Set.
                                inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(passcodeField.getWindowToken(), 0);
                                intent = new Intent(PasscodeActivity.this, PasscodeActivity.class);
                                intent.putExtra(PreferenceKeys.PASSCODE_MODE, PreferenceKeys.PasscodeMode.Verify);
                                intent.putExtra(PreferenceKeys.SAVED_PASSCODE, enteredPasscode);
                                break;
                            case Verify:
                                // A mismatch drops the handed-over passcode: Set must be done
                                // again, and the stored passcode is unchanged.
                                Toast.makeText(PasscodeActivity.this.getApplicationContext(), R.string.verify_passcode_activity_toast_two, Toast.LENGTH_LONG).show();
                                intent = new Intent(PasscodeActivity.this, PasscodeActivity.class);
                                intent.putExtra(PreferenceKeys.PASSCODE_MODE, PreferenceKeys.PasscodeMode.Set);
                                break;
                            case Enter:
                            // A wrong entry just clears the field, which also resets the dots, so
                            // the user can retry on the same screen.
                            case Old:
                                Toast.makeText(PasscodeActivity.this.getApplicationContext(), R.string.enter_passcode_activity_toast_one, Toast.LENGTH_SHORT).show();
                                passcodeField.setText("");
                                break;
                            default:
                                Log.e("Unknown mode", "unable to navigate");
                                toast = Toast.makeText(getApplicationContext(), R.string.unknown_mode, Toast.LENGTH_SHORT);
                                toast.show();
                                passcodeField.setText("");
                                break;
                        }
                    }

                    // Every branch that moves on starts the next screen with CLEAR_TOP and
                    // finishes this one, so Back does not reopen a passcode step already passed.
                    if (intent != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        PasscodeActivity.this.startActivity(intent);
                        PasscodeActivity.this.finish();
                    }
                }

            }
        });
    }


}
