/*
 * Three distinct integer operation codes, spaced a hundred apart from 1000.
 */
package dk.mivemex.client;

public class Operation {
    public static final int PENDING_TASK = 1000;
    public static final int LOOPING_DIALOG = 1100;
    public static final int COMMENT_TASK = 1200;
}
