package android.support.v4.media;

/** Shared string-building steps (outlined StringBuilder calls). */
public final class a_2 {
    private a_2() {
    }

    public static String f(String first, String second) {
        return first + second;
    }

    public static String g(String first, String second, String third) {
        return first + second + third;
    }

    public static String h(StringBuilder builder, int value, String tail) {
        return builder.append(value).append(tail).toString();
    }

    public static StringBuilder i(String first) {
        return new StringBuilder(first);
    }
}
