/*
 * Public, non-final statics hold the app's colours as one hex string and four packed colour ints.
 */
package dk.mivemex.client;

public class AppColor {
    public static String BEIGE = "#ffe3dec9";
    public static int IN_COLOR = 0xFFFFCC00;
    public static int OUT_COLOR = 0xFFC53232;
    public static int ABSENCE_COLOR = 0xFF0E7AFF;
    public static int TASK_COLOR = 0xFF4DD963;
}
