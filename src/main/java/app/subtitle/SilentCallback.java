package app.subtitle;

/**
 * Has no members. An instance is passed to the recognizer as the silence-timeout listener.
 */
public final class SilentCallback {
}
