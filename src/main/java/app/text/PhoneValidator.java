package app.text;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Checks of the contact fields that forms ask for: mainland mobile number, e-mail address and
 * resident ID card number.
 */
public abstract class PhoneValidator {
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern ID_15 = Pattern.compile("^\\d{15}$");
    private static final Pattern ID_18 = Pattern.compile("^\\d{17}[0-9X]$");
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK = "10X98765432";

    /** An 11-digit mainland mobile number starting 13 to 19; spaces are ignored. */
    public static boolean isValidPhone(String phone) {
        return phone != null && PHONE.matcher(phone.replace(" ", "")).matches();
    }

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /**
     * The ID card number trimmed and upper-cased when it is a 15-digit number or an 18-character
     * one whose check character is right, else "".
     */
    public static String normalizeIdCard(String idCard) {
        if (idCard == null) return "";
        String id = idCard.trim().toUpperCase(Locale.ROOT);
        if (ID_15.matcher(id).matches()) return id;
        if (!ID_18.matcher(id).matches()) return "";
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return ID_CHECK.charAt(sum % 11) == id.charAt(17) ? id : "";
    }
}
