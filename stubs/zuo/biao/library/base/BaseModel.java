// Stand-in for ZBLibrary (not served by the registry), written from this app's calls.
package zuo.biao.library.base;

/** Base of the models: each says whether its data is complete enough to use. */
public abstract class BaseModel {
	protected abstract boolean isCorrect();

	public static boolean isCorrect(BaseModel data) {
		return data != null && data.isCorrect();
	}
}
