// Stand-in for the app's backend (its server can't be had): one handler of the route table.
package backend;

/** Answers one request: a JSON answer ({@link Req#ok}/{@link Req#fail}) or raw bytes (downloads). */
public interface Route {
    Object handle(Req req) throws Exception;
}
