// Stand-in for ZBLibrary (not served by the registry), written from this app's calls.
package zuo.biao.library.util;

/** Settings read from system properties: the backend address and the test-mode flag. */
public class SettingUtil {
	/** True when the system property outing.testMode is "true". */
	public static boolean isOnTestMode = Boolean.getBoolean("outing.testMode");

	public static String getCurrentServerAddress() {
		return System.getProperty("outing.server", "http://127.0.0.1:8080");
	}
}
