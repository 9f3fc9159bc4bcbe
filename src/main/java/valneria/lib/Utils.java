package valneria.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Small shared helpers: text checks, toasts, drawables by name, int settings in the default
 * preferences, the network state and stored dates as epoch milliseconds.
 */
public class Utils {

	public static boolean IsNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static void displayToast(Context context, String str) {
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}

	/** The drawable id of that name, 0 when there is none. */
	public static int getResourceIdFromString(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public static int getIntSet(Context context, String key, int def) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, def);
	}

	public static void setIntSet(Context context, String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
	}

	public static boolean haveInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Epoch milliseconds, in local time, of a stored date: "yyyy/MM/dd" (i_date) or
	 * "yyyy/MM/dd HH:mm:ss" (i_create, as main.getDate(1) writes it).
	 */
	public static long getDateTime(String str) throws ParseException {
		String pattern = str.length() > 10 ? "yyyy/MM/dd HH:mm:ss" : "yyyy/MM/dd";
		return new SimpleDateFormat(pattern, Locale.US).parse(str).getTime();
	}
}
