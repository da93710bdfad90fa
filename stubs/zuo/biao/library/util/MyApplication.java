// Stand-in for ZBLibrary (not served by the registry), written from this app's calls.
package zuo.biao.library.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** The application class: sets up DataKeeper and keeps the open activities so exit() can close them. */
public class MyApplication extends Application {
	private static MyApplication instance;
	private final List<Activity> activities = new ArrayList<>();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		DataKeeper.init(this);
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activities.add(activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	/** Finishes every open activity. */
	public void exit() {
		for (Activity activity : new ArrayList<>(activities)) {
			activity.finish();
		}
	}
}
