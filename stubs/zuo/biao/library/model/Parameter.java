// Stand-in for ZBLibrary (not served by the registry), written from this app's calls.
package zuo.biao.library.model;

/** A named request parameter. */
public class Parameter {
	public final String name;
	public final Object value;

	public Parameter(String name, Object value) {
		this.name = name;
		this.value = value;
	}
}
