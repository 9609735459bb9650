/*
 * Holds the app's fixed date patterns and time limits, together with small stateless helpers for
 * random text, phone-number and blank-text checks, and a check against a 24-hour window. The
 * formats use Locale.US, so digits and separators do not change with the device language. Every
 * member is static and the constructor is private, so the class is never instantiated.
 */
package util;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** The app's date formats and its small text checks (phone numbers, empty text). */
public final class DateFormats {
    /** Record and transcript times: "yyyy-MM-dd HH:mm:ss", shown from index 5 to 16 as "MM-dd HH:mm". */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /** The day folder that recordings are kept in. */
    public static final SimpleDateFormat recordFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /** Appended to a saved hearing test's name. */
    public static final SimpleDateFormat nameFormat = new SimpleDateFormat("-MMddHHmm", Locale.US);
    /** Time after the first start before "speak for me" opens without its first-use dialog. */
    public static final long talkWaitMillis = 60000L;
    /** How long ago the backend may last have confirmed this device for the aid to keep running. */
    public static final long statWindowMillis = 24 * 3600 * 1000L;

    /**
     * One generator shared by every randomString call.
     */
    private static final SecureRandom random = new SecureRandom();

    private DateFormats() {
    }

    /**
     * Picks each of the length characters independently and uniformly from alphabet, so a length
     * of 0 gives an empty string and an empty alphabet throws because nextInt(0) is not allowed.
     */
    public static String randomString(int length, String alphabet) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isValidPhoneNum(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * True for null, empty or whitespace-only text, because trim removes the leading and trailing
     * spaces before the length is checked.
     */
    public static boolean empty(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !empty(text);
    }

    /**
     * True when time lies within 24 hours of now in either direction. For example, one hour ahead
     * gives an absolute difference of 3600000, which is within the limit, while 25 hours back is
     * not.
     */
    public static boolean isWithinWindow(long time) {
        return Math.abs(System.currentTimeMillis() - time) <= statWindowMillis;
    }
}
