/*
 * Collects the app's constants: static message, number, prefix, host and FileProvider strings,
 * plus final instance fields.
 */
package dk.mivemex.client;

public class Constants {
    /**
     * Package-private statics, visible only inside dk.mivemex.client.
     */
    final static String UNSENT_MESSAGE = "** *** **";
    final static String CATALOG_NO = "+4599999999";
    final static String URL_PREFIX = "mivemex_";
    final static String IP = "www.timeclock-api.example";
    // the authority of the manifest's FileProvider, which shares Pictures/photo.jpg
    final static String FILE_PROVIDER = "dk.mivemex.client.fileprovider";


    /**
     * The only public static member, so it is the only one readable outside this package.
     */
    public static final int LOCATION_PERMISSION_ID = 44;
    /**
     * From here on the fields are instance members, readable only through a Constants object.
     */
    final int NOTIFICATION_ID = 9999;
    final int TIMEOUT_MS = 12000;

    final String OUT_TEXT = "Ingen opgaver registreret";
    final String IN_TEXT = "Registreret ind";
    final String ABSENCE_TEXT = "Fravær";
    final String TASK_TEXT = "Opgave";

    /**
     * These colour values differ from the like-named fields in AppColor.
     */
    final int IN_COLOR = 0xffffea00;
    final int OUT_COLOR = 0xFFC02902;
    final int ABSENCE_COLOR = 0xFF2962FF;
    final int TASK_COLOR = 0xFF7CC343;
}
