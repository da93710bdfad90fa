// Stand-in for the app's backend (its server can't be had): one handler of the route table.
package backend;

import com.alibaba.fastjson.JSONObject;

/** Answers one request: a JSON answer ({@link Req#ok}/{@link Req#fail}) or raw bytes (downloads). */
public interface Route {
    Object handle(Req req) throws Exception;

    /** A handler for a logged-in user, registered with {@link BackendServer#userRoute}. */
    interface ForUser {
        Object handle(Req req, JSONObject user) throws Exception;
    }
}
