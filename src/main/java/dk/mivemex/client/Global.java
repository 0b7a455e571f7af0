package dk.mivemex.client;

import android.location.Location;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Static state shared by activities and tasks. Values last for the life of the process unless
 * reassigned.
 */
public class Global {
	
	// registrations loaded from the local database to be sent again
	public static ArrayList<Reg> regBuffer = new ArrayList<Reg>();
	public static int startFrom =100;

	public static String itemGroup = "";

	// registration that could not be sent to the server
	public static Reg lastReg = new Reg();
	
	public static Stack <String> lastTaskText = new Stack<String>(); 
	
	public static boolean mainActivityHasLoaded = false;
	
	public static boolean reportLoaded = false;

	public static boolean showLocationAlert = true;

    public static boolean   settingsChanged = false;

	public static ArrayList<Bundle> messageArray = new ArrayList<>();

	/**
	 * Stays null until a location is stored.
	 */
	public static Location location = null;

	public static boolean locationRunning = false;

	public static boolean showLocationDialog = true;



}
