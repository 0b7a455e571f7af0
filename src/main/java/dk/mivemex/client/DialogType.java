/*
 * Holds two fixed string codes, GROUP and GROUP_ITEM, as public constants.
 */
package dk.mivemex.client;

public class DialogType
{
	public final static String GROUP = "7";
	public final static String GROUP_ITEM = "5";
}
