// Stand-in for ZBLibrary (not served by the registry), written from this app's calls.
package zuo.biao.library.model;

/** A key-value pair. */
public class Entry<K, V> {
	private K key;
	private V value;

	public K getKey() {
		return key;
	}

	public void setKey(K key) {
		this.key = key;
	}

	public V getValue() {
		return value;
	}
}
