package app.ads;

/** The Baidu ad SDK's init state; AdSdkInitializer sets it under this class's lock. */
public final class BaiduAdSdkState
{
    public static boolean initialized;

    public static boolean initializing;
}
