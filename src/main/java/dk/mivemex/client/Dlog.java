/*
 * Provides static v, d, i, e and w calls taking a tag and text; every body is empty, so calls do
 * nothing.
 */
package dk.mivemex.client;

public class Dlog
{
	public static void v(String tag, String text)
	{
	}

	public static void d(String tag, String text)
	{
	}

	public static void i(String tag, String text)
	{
	}

	public static void e(String tag, String text)
	{
	}

	public static void w(String tag, String text)
	{
	}
}
