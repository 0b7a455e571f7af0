package dk.mivemex.client;

/**
 * The app's version, as shown in the About dialog.
 */
public final class BuildConfig {
    public static final String VERSION_NAME = "1.5.6";
}
