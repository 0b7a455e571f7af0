/*
 * Checks and rebuilds a comma-separated message that starts with "@@@", returning "" for any input
 * it rejects. The second field is the reference number; for values other than "00" and "01" it
 * must be a reference type and the result has four fields, otherwise the third field must be a
 * reference type and the result has six. Fields are trimmed and wrapped in double quotes, and a
 * missing last field becomes "00". For example @@@,"05",abc gives @@@,"05","abc","00".
 */
package dk.mivemex.client;

import java.util.Arrays;
import java.util.List;

public class Validator
{
    /**
     * Holds the 18 accepted reference types, "02" to "19".
     */
    List<String> refTypes = null;
    public Validator()
    {
        refTypes = Arrays.asList("02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19");
    }
    public String ValidateMessage (String input)
    {
        String message = "";
        String beginChars = input.substring(0,3);

        // message must start with @@@
        if (!beginChars.equals("@@@")) return "";

        // split string to list
        List<String> fieldList = Arrays.asList(input.split(","));

        // at least three fields are needed
        if (fieldList.size() < 3) return "";

        String refNo1 = fieldList.get(1).replace("\"", "");
        // reference types other than 00 and 01
        if (!(refNo1.equals("00") || refNo1.equals("01")))
        {
            if (CheckRefType(refNo1)) // is a valid reference type
            {
                // message format is ok
                if (fieldList.size() == 4)
                    message = "@@@,\"" + refNo1 + "\"," + ValidateField(fieldList.get(2)) + "," + ValidateLastField(fieldList.get(3));
                // With "00" or "01" handled below, only three or four fields give a result here;
                // any other count leaves message empty.
                if (fieldList.size() == 3) // user didn't enter last field
                    message = "@@@,\"" + refNo1 + "\"," + ValidateField(fieldList.get(2)) + "," + "\"00\"";
            }
            else return ""; // invalid reference type

        }
        else { // for 00 and 01 the reference type is in the third field
            // Here only five or six fields give a result; any other count returns "".
            if (!CheckRefType(fieldList.get(2).replace("\"", ""))) return "";
            else {
                // message is ok
                if (fieldList.size() == 6)
                    message = "@@@,\"" + refNo1 + "\"," + ValidateField(fieldList.get(2)) + "," + ValidateField(fieldList.get(3)) + "," + ValidateField(fieldList.get(4)) + "," + ValidateLastField(fieldList.get(5));
                if (fieldList.size() == 5)
                    message = "@@@,\"" + refNo1 + "\"," + ValidateField(fieldList.get(2)) + "," + ValidateField(fieldList.get(3)) + "," + ValidateField(fieldList.get(4)) + "," + "\"00\"";
            }
        }
        return message;
    }

    /**
     * Trims the field and adds a missing quote at either end, e.g. " x" gives "\"x\""; an empty
     * field gives "\"\"".
     */
    String ValidateField(String field)
    {
        field = field.trim();
        if (field.length() < 1) return "\"\"";
        if (field.charAt(0) != '\"') field = "\"" + field;
        if (field.charAt(field.length()-1) != '\"') field += "\"";
        return field;
    }

    /**
     * Only "00" or "01" is kept once quotes are stripped; anything else, e.g. "1", becomes
     * "\"00\"".
     */
    String ValidateLastField(String field)
    {
        String validated = ValidateField(field);
        field = validated.replace("\"", "");
        if (field.equals("00") || field.equals("01")) return validated;
        else return "\"00\"";
    }

    /**
     * Compares against each listed type by exact string match, so an unquoted two digit value is
     * needed.
     */
    Boolean CheckRefType(String refType)
    {
       Boolean isOk = false;
       for (String type : refTypes)
    	   if (type.equals(refType)) isOk = true;
       return isOk;
    }

}
