/*
 * Registration record holding identifiers, type, start time, flags, comment, location and task
 * date; location, date and every refNo entry default to empty strings, while the ten d and i slots
 * start null.
 */
package dk.mivemex.client;

public class Reg {
    // the row id of a registration read back from DBHelper
    public Integer id;
    public String personNumber;
    public String companyNumber;
    public Integer version;
    public Integer type;
    public String startTime;
    public String flags;
    public String comment;
    public String latitude = "";
    public String longitude = "";
    public String taskDate = "";

    public String[] refNo = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};

    public Double d[];
    public Integer i[];

    public Reg() {
        d = new Double[10];
        i = new Integer[10];

    }
}
