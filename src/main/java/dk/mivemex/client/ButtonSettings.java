/*
 * Static defaults for the in, out, task and absence buttons, each with an enabled flag, label,
 * background colour and text colour. The fields are non-final, so any assignment changes them for
 * the whole process. The four background colours equal those in AppColor.
 */
package dk.mivemex.client;

public class ButtonSettings {
    public static boolean inEnabled = true;
    public static String inText = "IND";
    public static int inColor = 0xFFffcc00;
    public static int inTextColor = 0xFF000000;

    public static boolean outEnabled = true;
    public static String outText = "UD";
    public static int outColor = 0xFFC53232;
    public static int outTextColor = 0xFFFFFFFF;

    public static boolean taskEnabled = true;
    public static String taskText = "OPGAVER";
    public static int taskColor = 0xFF4DD963;
    public static int taskTextColor = 0xFF000000;

    public static boolean absenceEnabled = true;
    public static String absenceText = "FRAV\u00c6R";
    public static int absenceColor = 0xFF0E7AFF;
    public static int absenceTextColor = 0xFFFFFFFF;
}
