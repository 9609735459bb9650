package android.support.v4.media;

/** Shared string-building steps (outlined StringBuilder calls). */
public final class StringConcat {
    private StringConcat() {
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    public static String appendToString(StringBuilder builder, int value, String tail) {
        return builder.append(value).append(tail).toString();
    }

    public static StringBuilder builder(String first) {
        return new StringBuilder(first);
    }
}
