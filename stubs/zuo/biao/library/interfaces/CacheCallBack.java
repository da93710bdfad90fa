// Stand-in for ZBLibrary (not served by the registry), written from this app's calls.
package zuo.biao.library.interfaces;

/** What a list keeps of its first page: item class, cache group, item id and item count. */
public interface CacheCallBack<T> {
	Class<T> getCacheClass();

	String getCacheGroup();

	String getCacheId(T data);

	int getCacheCount();
}
