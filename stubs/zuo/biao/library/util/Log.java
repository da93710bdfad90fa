// Stand-in for ZBLibrary (not served by the registry), written from this app's calls.
package zuo.biao.library.util;

/** android.util.Log, under the name the app imports. */
public class Log {
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
