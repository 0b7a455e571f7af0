/*
 * Reference record of identifiers and flags, with ten text slots and ten numeric slots, each null
 * until set.
 */
package dk.mivemex.client;

public class Ref {
    public String personNumber;
    public String companyNumber;
    public Integer version;
    public Integer type;
    public String no;
    public String flags;

    public String[] t;
    public Double[] d;


    public Ref() {
        t = new String[10];
        d = new Double[10];
    }

}
