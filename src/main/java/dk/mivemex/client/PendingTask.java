/*
 * Plain holder of a task type, its number and nested string rows.
 */
package dk.mivemex.client;

import java.util.ArrayList;

public class PendingTask {
    public String type;
    public String no;
    public ArrayList<ArrayList<String>> dialogInfo;
}
