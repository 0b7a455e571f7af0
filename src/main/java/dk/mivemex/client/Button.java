/*
 * Plain mutable holder for a button's label, colours and enabled flag.
 */
package dk.mivemex.client;

public class Button {
    public String text;
    public int color;
    public int textColor;
    public boolean enabled;
}
