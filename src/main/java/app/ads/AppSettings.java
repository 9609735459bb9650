package app.ads;

/** The Baidu ad SDK's init state; AdSdkInitializer sets it under this class's lock. */
public final class AppSettings
{
    public static boolean initialized;

    public static boolean initializing;
}
