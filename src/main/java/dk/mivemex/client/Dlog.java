package dk.mivemex.client;

/**
 * Every method is empty, so calls through Dlog produce no log output.
 */
public class Dlog
{
	public static void v(String propertyFormName, String text)
	{
	}

	public static void d(String propertyFormName, String text)
	{
	}

	public static void i(String propertyFormName, String text)
	{
	}

	public static void e(String propertyFormName, String text)
	{
	}

	public static void w(String propertyFormName, String text)
	{
	}
}
