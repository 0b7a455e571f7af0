/*
 * Holds a device's type, token, person number and company number in public fields.
 */
package dk.mivemex.client;

public class Device
{
	public Integer type;
	public String token;
	public String personNumber;
	public String companyNumber;
}
