package dk.mivemex.client;

import java.util.Objects;

/**
 * One row of the registration history: its text, its date ("HH:mm:ss dd/MM/yyyy") and its ARGB
 * colour. Two rows with the same text, date and colour are equal.
 */
public class TaskHistoryObject {
    public String text;
    public String date;
    public int color;

    public TaskHistoryObject(String text, String date, int color) {
        this.text = text;
        this.date = date;
        this.color = color;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TaskHistoryObject)) return false;
        TaskHistoryObject other = (TaskHistoryObject) o;
        return color == other.color && Objects.equals(text, other.text) && Objects.equals(date, other.date);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, date, color);
    }
}
