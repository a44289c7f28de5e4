package preferences;

/**
 * Names of the stored preferences and intent extras, and the passcode screen's modes.
 */
public final class PreferenceKeys {

    /** Sent as a Serializable intent extra under PASSCODE_MODE. */
    public enum PasscodeMode { Set, Verify, Enter, Old }

    public static final String PASSCODE_MODE = "passcodeMode";
    public static final String SAVED_PASSCODE = "savedPasscode";
    public static final String VALIDATION_CODE = "validationCode";
    public static final String UNIQUE_NUMBER = "uniqueNumber";
    public static final String SECRET_KEY = "secretKey";

    /** Name of the instance folded from the legacy single-instance keys. */
    public static final String DEFAULT_NAME = "Default";

    /** The key of the stored Account JSON. */
    public static final String INSTANCE_LIST = "instanceList";

    /** The passcode hint, indexed by the number of digits typed (0 to 4). */
    public static final String[] PASSCODE_DOTS = {
            "\u25CB \u25CB \u25CB \u25CB",
            "\u25CF \u25CB \u25CB \u25CB",
            "\u25CF \u25CF \u25CB \u25CB",
            "\u25CF \u25CF \u25CF \u25CB",
            "\u25CF \u25CF \u25CF \u25CF"};

    private PreferenceKeys() {
    }
}
