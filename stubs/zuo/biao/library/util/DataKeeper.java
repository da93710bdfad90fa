// Stand-in for ZBLibrary (not served by the registry), written from this app's calls.
package zuo.biao.library.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/** The app's root preferences and its file and image directories (under the files dir). */
public class DataKeeper {
	/** Directory for downloaded files, ends with "/". */
	public static String fileRootPath;
	/** Directory for pictures, ends with "/". */
	public static String imagePath;

	private static SharedPreferences rootSharedPreferences;

	/** Called once by MyApplication.onCreate. */
	public static void init(Context context) {
		rootSharedPreferences = context.getSharedPreferences("zuo.biao.library.root", Context.MODE_PRIVATE);
		fileRootPath = makeDir(new File(context.getFilesDir(), "file"));
		imagePath = makeDir(new File(context.getFilesDir(), "image"));
	}

	private static String makeDir(File dir) {
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	public static SharedPreferences getRootSharedPreferences() {
		return rootSharedPreferences;
	}
}
