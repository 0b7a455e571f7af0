/*
 * Keeps registrations in a local SQLite table through Android's SQLiteOpenHelper, which opens the
 * database file lazily and runs onCreate or onUpgrade on the first getReadableDatabase or
 * getWritableDatabase call. Each registration is one row of fixed columns plus 19 reference
 * strings, 10 doubles and 10 integers, written either from a Reg object or from a JSON object with
 * matching keys. getAllRegistrations turns every row back into Reg objects, while getRegistration,
 * numberOfRows and the two delete methods work on rows by id or on the whole table. The insert
 * methods and getAllRegistrations close the database after use; the other methods leave it open
 * for the helper to reuse.
 */
package dk.mivemex.client;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

public class DBHelper extends SQLiteOpenHelper
{
	public static final String TAG = "DBHelper";
	/**
	 * Raising this makes the helper call onUpgrade with the stored version on the next open, and
	 * onUpgrade only handles stored versions below 2.
	 */
	public static final int DATABASE_VERSION = 2;

	public static final String DATABASE_NAME = "unsentRegistrationsDatabase.db";

	public static final String TABLE_UNSENT_REGISTRATIONS = "unsentRegistrations";

	/**
	 * Each constant is both the column name in onCreate and the key used by ContentValues and
	 * cursor lookups, so changing one value renames the column only for newly created databases,
	 * because onCreate runs once per database file.
	 */
	public static final String COMPANY_NUMBER = "companyNumber";
	public static final String VERSION = "version_column";
	public static final String TYPE = "type_column";
	public static final String PERSON_NUMBER = "personNumber";
	public static final String START_TIME = "startTime";
	public static final String FLAGS = "flags";
	public static final String COMMENT = "comment";
	public static final String TASK_DATE = "taskDate";
	/**
	 * Must stay "id": the CREATE TABLE statement, getRegistration and deleteRegistration all use
	 * the literal id rather than this constant.
	 */
	public static final String ID = "id";
	/**
	 * Nineteen text columns, filled from refNo[0] to refNo[18] in both directions.
	 */
	public static final String REF_NO_0 = "refNo_0";
	public static final String REF_NO_1 = "refNo_1";
	public static final String REF_NO_2 = "refNo_2";
	public static final String REF_NO_3 = "refNo_3";
	public static final String REF_NO_4 = "refNo_4";
	public static final String REF_NO_5 = "refNo_5";
	public static final String REF_NO_6 = "refNo_6";
	public static final String REF_NO_7 = "refNo_7";
	public static final String REF_NO_8 = "refNo_8";
	public static final String REF_NO_9 = "refNo_9";
	public static final String REF_NO_10 = "refNo_10";
	public static final String REF_NO_11 = "refNo_11";
	public static final String REF_NO_12 = "refNo_12";
	public static final String REF_NO_13 = "refNo_13";
	public static final String REF_NO_14 = "refNo_14";
	public static final String REF_NO_15 = "refNo_15";
	public static final String REF_NO_16 = "refNo_16";
	public static final String REF_NO_17 = "refNo_17";
	public static final String REF_NO_18 = "refNo_18";
	/**
	 * Ten REAL columns paired with the d array, indexes 0 to 9.
	 */
	public static final String VALUE_D_0 = "valueD_0";
	public static final String VALUE_D_1 = "valueD_1";
	public static final String VALUE_D_2 = "valueD_2";
	public static final String VALUE_D_3 = "valueD_3";
	public static final String VALUE_D_4 = "valueD_4";
	public static final String VALUE_D_5 = "valueD_5";
	public static final String VALUE_D_6 = "valueD_6";
	public static final String VALUE_D_7 = "valueD_7";
	public static final String VALUE_D_8 = "valueD_8";
	public static final String VALUE_D_9 = "valueD_9";
	/**
	 * Ten INTEGER columns paired with the i array, indexes 0 to 9.
	 */
	public static final String VALUE_I_0 = "valueI_0";
	public static final String VALUE_I_1 = "valueI_1";
	public static final String VALUE_I_2 = "valueI_2";
	public static final String VALUE_I_3 = "valueI_3";
	public static final String VALUE_I_4 = "valueI_4";
	public static final String VALUE_I_5 = "valueI_5";
	public static final String VALUE_I_6 = "valueI_6";
	public static final String VALUE_I_7 = "valueI_7";
	public static final String VALUE_I_8 = "valueI_8";
	public static final String VALUE_I_9 = "valueI_9";
	/**
	 * Latitude and longitude are stored as TEXT, not as numbers.
	 */
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";

	public DBHelper(Context context)
	{
		// A null cursor factory selects the default cursor; no database is opened until the first
		// getReadableDatabase or getWritableDatabase call.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		Log.d(TAG, "ctor called");
	}

	/**
	 * Runs only when the database file does not yet exist, and builds the full version-2 schema,
	 * taskDate, latitude and longitude included, so a fresh install never goes through onUpgrade.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		Log.d(TAG, "onCreate");
		db.execSQL(
				"CREATE TABLE "
				+ TABLE_UNSENT_REGISTRATIONS
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ VERSION + " INTEGER, "
				+ TYPE + " INTEGER, "
				+ COMPANY_NUMBER + " TEXT, "
				+ PERSON_NUMBER + " TEXT, "
				+ START_TIME + " TEXT, "
				+ FLAGS + " TEXT, "
				+ COMMENT + " TEXT, "
				+ TASK_DATE + " TEXT, "
				+ LATITUDE + " TEXT, "
				+ LONGITUDE + " TEXT, "
				+ REF_NO_0 + " TEXT, "
				+ REF_NO_1 + " TEXT, "
				+ REF_NO_2 + " TEXT, "
				+ REF_NO_3 + " TEXT, "
				+ REF_NO_4 + " TEXT, "
				+ REF_NO_5 + " TEXT, "
				+ REF_NO_6 + " TEXT, "
				+ REF_NO_7 + " TEXT, "
				+ REF_NO_8 + " TEXT, "
				+ REF_NO_9 + " TEXT, "
				+ REF_NO_10 + " TEXT, "
				+ REF_NO_11 + " TEXT, "
				+ REF_NO_12 + " TEXT, "
				+ REF_NO_13 + " TEXT, "
				+ REF_NO_14 + " TEXT, "
				+ REF_NO_15 + " TEXT, "
				+ REF_NO_16 + " TEXT, "
				+ REF_NO_17 + " TEXT, "
				+ REF_NO_18 + " TEXT, "
				+ VALUE_D_0 + " REAL, "
				+ VALUE_D_1 + " REAL, "
				+ VALUE_D_2 + " REAL, "
				+ VALUE_D_3 + " REAL, "
				+ VALUE_D_4 + " REAL, "
				+ VALUE_D_5 + " REAL, "
				+ VALUE_D_6 + " REAL, "
				+ VALUE_D_7 + " REAL, "
				+ VALUE_D_8 + " REAL, "
				+ VALUE_D_9 + " REAL, "
				+ VALUE_I_0 + " INTEGER, "
				+ VALUE_I_1 + " INTEGER, "
				+ VALUE_I_2 + " INTEGER, "
				+ VALUE_I_3 + " INTEGER, "
				+ VALUE_I_4 + " INTEGER, "
				+ VALUE_I_5 + " INTEGER, "
				+ VALUE_I_6 + " INTEGER, "
				+ VALUE_I_7 + " INTEGER, "
				+ VALUE_I_8 + " INTEGER, "
				+ VALUE_I_9 + " INTEGER "
				+ ")"
				);
	}

	/**
	 * Brings a version-1 table up to version 2 by appending the three columns that onCreate
	 * already includes for new databases.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if (oldVersion < 2)
		{
			// One try covers all three ALTERs, so if the first one throws (for example because the
			// column already exists) the other two are skipped, only a warning is logged, and the
			// database is still marked as version 2.
			try {
				db.execSQL("ALTER TABLE " + TABLE_UNSENT_REGISTRATIONS + " ADD COLUMN " + TASK_DATE + " TEXT");
				Log.d(TAG, "added column TaskDate to table " + TABLE_UNSENT_REGISTRATIONS);
				db.execSQL("ALTER TABLE " + TABLE_UNSENT_REGISTRATIONS + " ADD COLUMN " + LATITUDE + " TEXT");
				Log.d(TAG, "added column LATITUDE to table " + TABLE_UNSENT_REGISTRATIONS);
				db.execSQL("ALTER TABLE " + TABLE_UNSENT_REGISTRATIONS + " ADD COLUMN " + LONGITUDE + " TEXT");
				Log.d(TAG, "added column LONGITUDE to table " + TABLE_UNSENT_REGISTRATIONS);
			}
			catch (Exception ex)
			{
				Log.w(TAG, "Altering " + TABLE_UNSENT_REGISTRATIONS + ": " + ex.getMessage());
			}
		}
	}

	/**
	 * Closes the helper and its open database when the object is garbage-collected.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		this.close();
		super.finalize();
	}

	/**
	 * Stores a Reg; a failed insert is printed and returns false. Reg.refNo needs at least 19
	 * entries, and Reg.d and Reg.i at least 10 each.
	 */
	public boolean insertRegistration(Reg reg)
	{
		// Declared outside the inner try so that the finally block can close whatever connection
		// was opened, whether the insert succeeded or threw.
		SQLiteDatabase db = null;
		try
		{
			try {
			// The first call may create or upgrade the file, which runs onCreate or onUpgrade
			// before any values are built.
			db = this.getWritableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put(VERSION, reg.version);
			contentValues.put(TYPE, reg.type);
			contentValues.put(COMPANY_NUMBER, reg.companyNumber);
			contentValues.put(PERSON_NUMBER, reg.personNumber);
			contentValues.put(START_TIME, reg.startTime);
			contentValues.put(FLAGS, reg.flags);
			contentValues.put(COMMENT, reg.comment);
			contentValues.put(TASK_DATE, reg.taskDate);
			contentValues.put(LATITUDE, reg.latitude);
			contentValues.put(LONGITUDE, reg.longitude);
			contentValues.put(REF_NO_0, reg.refNo[0]);
			contentValues.put(REF_NO_1, reg.refNo[1]);
			contentValues.put(REF_NO_2, reg.refNo[2]);
			contentValues.put(REF_NO_3, reg.refNo[3]);
			contentValues.put(REF_NO_4, reg.refNo[4]);
			contentValues.put(REF_NO_5, reg.refNo[5]);
			contentValues.put(REF_NO_6, reg.refNo[6]);
			contentValues.put(REF_NO_7, reg.refNo[7]);
			contentValues.put(REF_NO_8, reg.refNo[8]);
			contentValues.put(REF_NO_9, reg.refNo[9]);
			contentValues.put(REF_NO_10, reg.refNo[10]);
			contentValues.put(REF_NO_11, reg.refNo[11]);
			contentValues.put(REF_NO_12, reg.refNo[12]);
			contentValues.put(REF_NO_13, reg.refNo[13]);
			contentValues.put(REF_NO_14, reg.refNo[14]);
			contentValues.put(REF_NO_15, reg.refNo[15]);
			contentValues.put(REF_NO_16, reg.refNo[16]);
			contentValues.put(REF_NO_17, reg.refNo[17]);
			contentValues.put(REF_NO_18, reg.refNo[18]);
			contentValues.put(VALUE_D_0, reg.d[0]);
			contentValues.put(VALUE_D_1, reg.d[1]);
			contentValues.put(VALUE_D_2, reg.d[2]);
			contentValues.put(VALUE_D_3, reg.d[3]);
			contentValues.put(VALUE_D_4, reg.d[4]);
			contentValues.put(VALUE_D_5, reg.d[5]);
			contentValues.put(VALUE_D_6, reg.d[6]);
			contentValues.put(VALUE_D_7, reg.d[7]);
			contentValues.put(VALUE_D_8, reg.d[8]);
			contentValues.put(VALUE_D_9, reg.d[9]);
			contentValues.put(VALUE_I_0, reg.i[0]);
			contentValues.put(VALUE_I_1, reg.i[1]);
			contentValues.put(VALUE_I_2, reg.i[2]);
			contentValues.put(VALUE_I_3, reg.i[3]);
			contentValues.put(VALUE_I_4, reg.i[4]);
			contentValues.put(VALUE_I_5, reg.i[5]);
			contentValues.put(VALUE_I_6, reg.i[6]);
			contentValues.put(VALUE_I_7, reg.i[7]);
			contentValues.put(VALUE_I_8, reg.i[8]);
			contentValues.put(VALUE_I_9, reg.i[9]);
			// SQLiteDatabase.insert reports failure by returning -1 rather than throwing; that
			// result is not checked, so true here only means no exception was raised.
			db.insert(TABLE_UNSENT_REGISTRATIONS, null, contentValues);
			}
			catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
			// Returned from inside the outer try, so the finally block still closes the database
			// before the caller sees true.
			return true;
		}
		finally
		{
			// Closing after every insert means each later call reopens the database through the
			// helper.
			if (db != null && db.isOpen())
				db.close();
		}
	}
	/**
	 * Stores a registration from JSON. The keys are case-sensitive, e.g. "Companynumber". A
	 * missing or mistyped key throws, and the throw is caught, so nothing is inserted and false
	 * is returned.
	 */
	public boolean insertRegistration(JSONObject obj)
	{
		SQLiteDatabase db = null;
		try
		{
			try {
			db = this.getWritableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put(VERSION, obj.getInt("Version"));
			contentValues.put(TYPE, obj.getInt("Type"));
			contentValues.put(COMPANY_NUMBER, obj.getString("Companynumber"));
			contentValues.put(PERSON_NUMBER, obj.getString("Personnumber"));
			contentValues.put(START_TIME, obj.getString("Starttime"));
			// Only these five text fields pass through checkNull, which turns a null or empty
			// string into "" before it is stored.
			contentValues.put(FLAGS, checkNull(obj.getString("Flags")));
			contentValues.put(COMMENT, checkNull(obj.getString("Comment")));
			contentValues.put(TASK_DATE, checkNull(obj.getString("TaskDate")));
			contentValues.put(LATITUDE, checkNull(obj.getString("Latitude")));
			contentValues.put(LONGITUDE, checkNull(obj.getString("Longitude")));
			contentValues.put(REF_NO_0, obj.getString("RefNo_0"));
			contentValues.put(REF_NO_1, obj.getString("RefNo_1"));
			contentValues.put(REF_NO_2, obj.getString("RefNo_2"));
			contentValues.put(REF_NO_3, obj.getString("RefNo_3"));
			contentValues.put(REF_NO_4, obj.getString("RefNo_4"));
			contentValues.put(REF_NO_5, obj.getString("RefNo_5"));
			contentValues.put(REF_NO_6, obj.getString("RefNo_6"));
			contentValues.put(REF_NO_7, obj.getString("RefNo_7"));
			contentValues.put(REF_NO_8, obj.getString("RefNo_8"));
			contentValues.put(REF_NO_9, obj.getString("RefNo_9"));
			contentValues.put(REF_NO_10, obj.getString("RefNo_10"));
			contentValues.put(REF_NO_11, obj.getString("RefNo_11"));
			contentValues.put(REF_NO_12, obj.getString("RefNo_12"));
			contentValues.put(REF_NO_13, obj.getString("RefNo_13"));
			contentValues.put(REF_NO_14, obj.getString("RefNo_14"));
			contentValues.put(REF_NO_15, obj.getString("RefNo_15"));
			contentValues.put(REF_NO_16, obj.getString("RefNo_16"));
			contentValues.put(REF_NO_17, obj.getString("RefNo_17"));
			contentValues.put(REF_NO_18, obj.getString("RefNo_18"));
			// getDouble returns a primitive double, which Java boxes to Double to match
			// checkNull(Double), since no overload takes a primitive; getInt likewise selects
			// checkNull(Integer).
			contentValues.put(VALUE_D_0, checkNull(obj.getDouble("ValueD_0")));
			contentValues.put(VALUE_D_1, checkNull(obj.getDouble("ValueD_1")));
			contentValues.put(VALUE_D_2, checkNull(obj.getDouble("ValueD_2")));
			contentValues.put(VALUE_D_3, checkNull(obj.getDouble("ValueD_3")));
			contentValues.put(VALUE_D_4, checkNull(obj.getDouble("ValueD_4")));
			contentValues.put(VALUE_D_5, checkNull(obj.getDouble("ValueD_5")));
			contentValues.put(VALUE_D_6, checkNull(obj.getDouble("ValueD_6")));
			contentValues.put(VALUE_D_7, checkNull(obj.getDouble("ValueD_7")));
			contentValues.put(VALUE_D_8, checkNull(obj.getDouble("ValueD_8")));
			contentValues.put(VALUE_D_9, checkNull(obj.getDouble("ValueD_9")));
			contentValues.put(VALUE_I_0, checkNull(obj.getInt("ValueI_0")));
			contentValues.put(VALUE_I_1, checkNull(obj.getInt("ValueI_1")));
			contentValues.put(VALUE_I_2, checkNull(obj.getInt("ValueI_2")));
			contentValues.put(VALUE_I_3, checkNull(obj.getInt("ValueI_3")));
			contentValues.put(VALUE_I_4, checkNull(obj.getInt("ValueI_4")));
			contentValues.put(VALUE_I_5, checkNull(obj.getInt("ValueI_5")));
			contentValues.put(VALUE_I_6, checkNull(obj.getInt("ValueI_6")));
			contentValues.put(VALUE_I_7, checkNull(obj.getInt("ValueI_7")));
			contentValues.put(VALUE_I_8, checkNull(obj.getInt("ValueI_8")));
			contentValues.put(VALUE_I_9, checkNull(obj.getInt("ValueI_9")));
			db.insert(TABLE_UNSENT_REGISTRATIONS, null, contentValues);
			}
			catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
			return true;
		}
		finally
		{
			if (db != null && db.isOpen())
				db.close();
		}
	}

	/**
	 * Maps null and "" to "" and returns any other string unchanged, e.g. "abc" gives "abc".
	 */
	private String checkNull(String value)
	{
		if (value == null || value.isEmpty())
			return "";
		else
			return value;
	}

	/**
	 * Maps null to 0.0 and otherwise unboxes, e.g. 2.5 gives 2.5.
	 */
	private double checkNull(Double value)
	{
		if (value == null)
			return 0;
		else
			return value;
	}

	/**
	 * Maps null to 0 and otherwise unboxes, e.g. 7 gives 7.
	 */
	private int checkNull(Integer value)
	{
		if (value == null)
			return 0;
		else
			return value;
	}

	/**
	 * Returns a live cursor positioned before its first row, with no rows if the id is absent; the
	 * caller must move and close it, and the database stays open because the cursor reads from it.
	 */
	public Cursor getRegistration(int id)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res =  db.rawQuery( "SELECT * FROM " + TABLE_UNSENT_REGISTRATIONS + " WHERE id=" + id + "", null );
		return res;
	}

	public int numberOfRows()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		// queryNumEntries counts every row and returns a long, which is narrowed to int here.
		return (int) DatabaseUtils.queryNumEntries(db, TABLE_UNSENT_REGISTRATIONS);
	}

	/**
	 * Returns how many rows were removed: 0 when no row has this id, otherwise 1, since id is the
	 * primary key. A null id throws NullPointerException when it is unboxed for Integer.toString.
	 */
	public Integer deleteRegistration(Integer id)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		return db.delete(TABLE_UNSENT_REGISTRATIONS,
				"id = ? ",
				new String[]
					   { Integer.toString(id) });
	}

	/**
	 * Removes every row; with AUTOINCREMENT, SQLite keeps its sequence record, so new rows still
	 * get ids above the highest ever used.
	 */
	public void deleteAllRegistrations()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DELETE FROM " + TABLE_UNSENT_REGISTRATIONS);
	}

	/**
	 * Returns one Reg per row in the order SQLite scans the table, since the query has no ORDER
	 * BY.
	 */
	public ArrayList<Reg> getAllRegistrations()
	{
		ArrayList<Reg> list = new ArrayList<>();
		SQLiteDatabase db = null;
		Cursor res = null;
		try
		{
			db = this.getReadableDatabase();
			res =  db.rawQuery( "SELECT * FROM " + TABLE_UNSENT_REGISTRATIONS, null );
			// On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
			// skipped and an empty list is returned.
			res.moveToFirst();

			while (!res.isAfterLast())
			{
				// The loop writes into refNo, d and i by index, so new Reg() must supply arrays of
				// at least 19, 10 and 10 entries.
				Reg reg = new Reg();
				// Columns are looked up by name, which matters because an upgraded table holds
				// taskDate, latitude and longitude at its end, while a freshly created one holds
				// them before the refNo columns.
				reg.id = res.getInt(res.getColumnIndex(ID));
				reg.version = res.getInt(res.getColumnIndex(VERSION));
				reg.type = res.getInt(res.getColumnIndex(TYPE));
				reg.companyNumber = res.getString(res.getColumnIndex(COMPANY_NUMBER));
				reg.personNumber = res.getString(res.getColumnIndex(PERSON_NUMBER));
				reg.startTime = res.getString(res.getColumnIndex(START_TIME));
				reg.flags = res.getString(res.getColumnIndex(FLAGS));
				reg.comment = res.getString(res.getColumnIndex(COMMENT));
				reg.taskDate = res.getString(res.getColumnIndex(TASK_DATE));
				reg.latitude = res.getString(res.getColumnIndex(LATITUDE));
				reg.longitude = res.getString(res.getColumnIndex(LONGITUDE));
				reg.refNo[0] = res.getString(res.getColumnIndex(REF_NO_0));
				reg.refNo[1]  = res.getString(res.getColumnIndex(REF_NO_1));
				reg.refNo[2]  = res.getString(res.getColumnIndex(REF_NO_2));
				reg.refNo[3]  = res.getString(res.getColumnIndex(REF_NO_3));
				reg.refNo[4]  = res.getString(res.getColumnIndex(REF_NO_4));
				reg.refNo[5]  = res.getString(res.getColumnIndex(REF_NO_5));
				reg.refNo[6]  = res.getString(res.getColumnIndex(REF_NO_6));
				reg.refNo[7]  = res.getString(res.getColumnIndex(REF_NO_7));
				reg.refNo[8]  = res.getString(res.getColumnIndex(REF_NO_8));
				reg.refNo[9]  = res.getString(res.getColumnIndex(REF_NO_9));
				reg.refNo[10] = res.getString(res.getColumnIndex(REF_NO_10));
				reg.refNo[11] = res.getString(res.getColumnIndex(REF_NO_11));
				reg.refNo[12] = res.getString(res.getColumnIndex(REF_NO_12));
				reg.refNo[13] = res.getString(res.getColumnIndex(REF_NO_13));
				reg.refNo[14] = res.getString(res.getColumnIndex(REF_NO_14));
				reg.refNo[15] = res.getString(res.getColumnIndex(REF_NO_15));
				reg.refNo[16] = res.getString(res.getColumnIndex(REF_NO_16));
				reg.refNo[17] = res.getString(res.getColumnIndex(REF_NO_17));
				reg.refNo[18] = res.getString(res.getColumnIndex(REF_NO_18));

				reg.d[0] = res.getDouble(res.getColumnIndex(VALUE_D_0));
				reg.d[1] = res.getDouble(res.getColumnIndex(VALUE_D_1));
				reg.d[2] = res.getDouble(res.getColumnIndex(VALUE_D_2));
				reg.d[3] = res.getDouble(res.getColumnIndex(VALUE_D_3));
				reg.d[4] = res.getDouble(res.getColumnIndex(VALUE_D_4));
				reg.d[5] = res.getDouble(res.getColumnIndex(VALUE_D_5));
				reg.d[6] = res.getDouble(res.getColumnIndex(VALUE_D_6));
				reg.d[7] = res.getDouble(res.getColumnIndex(VALUE_D_7));
				reg.d[8] = res.getDouble(res.getColumnIndex(VALUE_D_8));
				reg.d[9] = res.getDouble(res.getColumnIndex(VALUE_D_9));

				reg.i[0] = res.getInt(res.getColumnIndex(VALUE_I_0));
				reg.i[1] = res.getInt(res.getColumnIndex(VALUE_I_1));
				reg.i[2] = res.getInt(res.getColumnIndex(VALUE_I_2));
				reg.i[3] = res.getInt(res.getColumnIndex(VALUE_I_3));
				reg.i[4] = res.getInt(res.getColumnIndex(VALUE_I_4));
				reg.i[5] = res.getInt(res.getColumnIndex(VALUE_I_5));
				reg.i[6] = res.getInt(res.getColumnIndex(VALUE_I_6));
				reg.i[7] = res.getInt(res.getColumnIndex(VALUE_I_7));
				reg.i[8] = res.getInt(res.getColumnIndex(VALUE_I_8));
				reg.i[9] = res.getInt(res.getColumnIndex(VALUE_I_9));

				// Advancing before the add is harmless because reg is already fully read from the
				// current row.
				res.moveToNext();

				list.add(reg);
			}

			return list;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// The cursor is closed before the database it reads from.
			if (res != null && !res.isClosed())
				res.close();

			if (db != null && db.isOpen())
				db.close();
		}
		// On failure the rows read so far are still returned
		return list;
	}
}
