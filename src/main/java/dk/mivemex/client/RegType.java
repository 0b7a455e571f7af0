/*
 * Registration type codes: task 0, absence 30, in 40, out 50, comment 60.
 */
package dk.mivemex.client;

public class RegType {

    public static final int TASK = 0;
    public static final int ABSENCE = 30;
    public static final int IN = 40;
    public static final int OUT = 50;
    public static final int COMMENT = 60;


}
