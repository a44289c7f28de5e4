/*
 * Shows one entry of the account's instance list, or a form to add a new one, and saves changes
 * back as JSON under INSTANCE_LIST in PreferenceStore. onCreateView reads the instanceNumber
 * argument, and initViews loads or creates the Account, then fills the views. When the index is
 * not -1, initViews loads that entry and switches the button to update mode. onClick either
 * renames or re-marks the default on that entry, or checks the password with DeviceOtpGenerator
 * and appends a new Instance. Both save paths serialize and write the whole Account.
 */
package app.otp.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import app.model.Account;
import app.model.Instance;
import app.otp.generator.DeviceOtpGenerator;
import preferences.PreferenceKeys;
import preferences.PreferenceStore;

import org.dralatec.arcos.otp.ApplicationContextHolder;
import org.dralatec.pam.otp.R;

public class InstanceSettingsFragment extends Fragment implements View.OnClickListener {
	private TextView instanceNameView;
	private TextView uniqueIdView;
	private TextView validationKeyView;
	private TextView validationCodeView;
	private EditText passwordInput;
	private Button validateButton;
	private CheckBox defaultCheckBox;
	private DeviceOtpGenerator otpGenerator;
	private Account instanceList = null;
	/**
	 * Index into the Account's instance list, or -1 while adding a new instance; onClick sets it
	 * to the new entry's index after a successful add.
	 */
	private Integer instanceNumber;
	private Instance selectedInstance = null;
	/**
	 * randomNumber is the validation key shown on screen: fresh for a new instance, the stored key
	 * for an existing one.
	 */
	String uniqueId, randomNumber, validationCode;
	private ApplicationContextHolder appContextHolder;
	private Context context;
	// set before a programmatic setChecked so the listener skips its toast once
	private boolean suppressCheckCallback = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.instance_settings, container, false);
        appContextHolder = ApplicationContextHolder.getInstance();
		Bundle arguments = getArguments();
		// Bundle.getInt returns 0 when the key is absent, so callers must pass -1 explicitly to
		// get the add form rather than the first instance.
		instanceNumber = arguments.getInt("instanceNumber");
		context = getActivity();
		initViews(rootView);
		return rootView;
	}

	public void initViews(View view) {
		instanceNameView = view.findViewById(R.id.txt_instance_name);
		uniqueIdView = view.findViewById(R.id.txt_unique_id);
		validationKeyView = view.findViewById(R.id.txt_validation_key);
		validationCodeView = view.findViewById(R.id.txt_validation_code);
		validationCodeView.setText("- - - - - -");
		passwordInput = view.findViewById(R.id.txt_validation_password2);

		validateButton = view.findViewById(R.id.btn_phone_validate);
		validateButton.setOnClickListener(this);
		defaultCheckBox = view.findViewById(R.id.cbMarkasDefault);
		otpGenerator = new DeviceOtpGenerator(getActivity());
		String  instanceListString = PreferenceStore.getString(context,PreferenceKeys.INSTANCE_LIST);

		// An empty stored string means no account yet, so one is created with a new device id and
		// saved at once; later opens then reuse the same id instead of building another.
		if(!instanceListString.equals("")) {
			instanceList = new Gson().fromJson(instanceListString, Account.class);
			uniqueId = instanceList.getUniqueId();
		}
		else{
			uniqueId = otpGenerator.buildDeviceId();
			instanceList = new Account();
			instanceList.setUniqueId(uniqueId);
			instanceListString = new Gson().toJson(instanceList);
			PreferenceStore.putString(context,PreferenceKeys.INSTANCE_LIST,instanceListString);
		}
		// Always generated here, but replaced by the stored key when an existing instance is
		// loaded below.
		randomNumber = otpGenerator.generateRandomCode();

		System.out.println("\nUnique number generated from android device ID----->" + uniqueId);
		defaultCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// While adding, selectedInstance stays null until the save succeeds, so toggling
				// gives no toast; the checkbox itself only changes what onClick later saves.
				if(selectedInstance != null) {
					if (suppressCheckCallback) {
						suppressCheckCallback = false;
					} else {
						if (defaultCheckBox.isChecked()) {
							Toast.makeText(getActivity(), R.string.mark_as_default, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(), R.string.instance_settings_unmark_as_default, Toast.LENGTH_SHORT).show();
						}

					}
				}
			}
		});

		if(instanceNumber!= -1  && instanceList!=null) {

			selectedInstance = instanceList.getInstances().get(instanceNumber);
			randomNumber = selectedInstance.getValidationKey();
			instanceNameView.setText(selectedInstance.getName());
			validationCodeView.setText(selectedInstance.getValidationCode());
			suppressCheckCallback = true;
			defaultCheckBox.setChecked(selectedInstance.getDefault());
			// Also reset after the call because setChecked with an unchanged state never invokes
			// the listener, which would otherwise leave the flag set for the user's next toggle.
			suppressCheckCallback = false;
			validateButton.setText(R.string.instance_settings_update_btn);
			// The password is only checked when adding, so it cannot be entered for a saved
			// instance.
			passwordInput.setEnabled(false);
			Toast.makeText(getActivity(), R.string.instance_settings_instance_already_validated, Toast.LENGTH_LONG).show();
		}
		System.out.println("\nUnique Random number between 10000000 -99999999---->" + randomNumber);
		// show the device id in groups of four characters
		StringBuilder stringBuilder = new StringBuilder();
		final char[] chars = uniqueId.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// A space goes before every fourth character including the first, e.g. "ABCDEFGH"
			// becomes " ABCD EFGH".
			if (i % 4 == 0)
				stringBuilder.append(" ");
			stringBuilder.append(chars[i]);
		}
		uniqueIdView.setText(stringBuilder.toString());
		validationKeyView.setText(randomNumber);
	}

	@Override
	public void onClick(View v) {
		String inputInstanceName = instanceNameView.getText().toString().trim();
		if(inputInstanceName.isEmpty()){
			Toast.makeText(getActivity(), R.string.instance_settings_instance_name_necessary, Toast.LENGTH_SHORT).show();
			return;
		}

		String password = passwordInput.getText().toString();
		boolean hasChanges = false;
		Toast toast = null;
		// Update mode needs both the update label on the button and a real index; anything else
		// goes to the add path.
		if (validateButton.getText().toString().equals("Update") && instanceNumber != -1) {

			// A rename is detected against the raw text, while other entries are checked for a
			// clash with the trimmed name; the entry being edited is skipped by identity.
			if (!selectedInstance.getName().equals(instanceNameView.getText().toString())) {
				for (Instance instance : instanceList.getInstances()) {
					if (instance != selectedInstance && instance.getName().equals(inputInstanceName)) {
						Toast.makeText(getActivity(), R.string.instanc_settings_already_exists, Toast.LENGTH_SHORT).show();
						return;
					}
				}
				instanceList.getInstances().get(instanceNumber).setName(instanceNameView.getText().toString());
				hasChanges = true;
			}
			if (selectedInstance.getDefault() != defaultCheckBox.isChecked() ) {
				if(defaultCheckBox.isChecked()) {
					// Only the first default found is cleared, which relies on at most one
					// instance being default at a time.
					for (Instance instance : instanceList.getInstances()) {
						if (instance.getDefault()) {
							instance.setDefault(false);
							break;
						}
					}
					instanceList.getInstances().get(instanceNumber).setDefault(true);

				}else{
					instanceList.getInstances().get(instanceNumber).setDefault(false);
				}
				hasChanges = true;
			}
			// With no rename and no default change, nothing is written and no toast is shown.
			if (!hasChanges)
				return;

			String instanceListString = new Gson().toJson(instanceList);
			PreferenceStore.putString(context,PreferenceKeys.INSTANCE_LIST,instanceListString);
			toast = Toast.makeText(getActivity(), R.string.instance_settings_update_successful, Toast.LENGTH_SHORT);
		}
		else {
			if(instanceList != null && instanceList.getInstances() != null && instanceList.getInstances().size() > 0) {
				for (Instance instance : instanceList.getInstances()) {
					if (instance.getName().equals(inputInstanceName)) {
						Toast.makeText(getActivity(), R.string.instanc_settings_already_exists, Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
			if (TextUtils.isEmpty(password)) {
				toast = Toast.makeText(getActivity(), R.string.instance_settings_toast_one, Toast.LENGTH_SHORT);
			} else {
				if (password.length() == 8 || password.length() == 7) {
					// verifyOtp returns a string, and only "1" accepts the password.
					if (otpGenerator.verifyOtp(uniqueId, "999999", password, randomNumber).equals("1")) {
						validationCode = otpGenerator.generateOtpFromDeviceId(uniqueId, password, randomNumber);
						selectedInstance = new Instance();
						selectedInstance.setName(inputInstanceName);
						selectedInstance.setValidationCode(validationCode);
						selectedInstance.setDefault(defaultCheckBox.isChecked());
						selectedInstance.setValidationKey(randomNumber);
						// Only the password's length is stored, never the password text.
						selectedInstance.setValidationPassword(String.valueOf(password.length()));
						instanceList.getInstances().add(selectedInstance);
						// Pointing instanceNumber at the appended entry, together with the update
						// label, makes the next click take the update path.
						instanceNumber = instanceList.getInstances().size() - 1;
						if(defaultCheckBox.isChecked()) {
							// clear the previous default, keeping the new instance as default
							for (Instance instance : instanceList.getInstances()) {
								if (instance != selectedInstance && instance.getDefault()) {
									instance.setDefault(false);
									break;
								}
							}
						}
						// The whole Account, including the new instance and any cleared default,
						// is rewritten in one string.
						String instanceListString = new Gson().toJson(instanceList);
						PreferenceStore.putString(context,PreferenceKeys.INSTANCE_LIST,instanceListString);
						validationCodeView.setText(validationCode);
						validateButton.setText(R.string.instance_settings_update_btn);
						passwordInput.setText("");
						passwordInput.setEnabled(false);
						toast = Toast.makeText(getActivity(), R.string.app_settings_toast_four, Toast.LENGTH_LONG);
					} else {
						passwordInput.setText("");
						toast = Toast.makeText(getActivity(), R.string.invalid_otp, Toast.LENGTH_LONG);
					}
				} else {
					passwordInput.setText("");
					toast = Toast.makeText(getActivity(), R.string.instance_settings_toast_two, Toast.LENGTH_SHORT);
				}
			}
		}
		// Every path that does not return early has assigned toast by this point.
		toast.show();
	}


}
