package app.subtitle;

/**
 * Has no members. An instance is passed to the recognizer as the progress callback.
 */
public final class SilentCallback {
}
