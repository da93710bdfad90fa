// Stand-in for ZBLibrary (not served by the registry), written from this app's calls.
package zuo.biao.library.interfaces;

/** Answer of an HTTP request: (requestCode, body, null) or (requestCode, null, exception). */
public interface OnHttpResponseListener {
	void onHttpResponse(int requestCode, String resultJson, Exception e);
}
