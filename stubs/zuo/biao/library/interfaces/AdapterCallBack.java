// Stand-in for ZBLibrary (not served by the registry), written from this app's calls.
package zuo.biao.library.interfaces;

/** Creates the list adapter once and refreshes it with new data. */
public interface AdapterCallBack<A> {
	A createAdapter();

	void refreshAdapter();
}
