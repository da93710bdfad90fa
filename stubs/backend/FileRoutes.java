// Stand-in for the app's backend (its server can't be had): uploaded files.
package backend;

/** Multipart uploads (field "file") answer the new file id as data; downloads give the bytes back. */
public class FileRoutes {

    static void register(BackendServer s) {
        for (String path : new String[]{"/upload", "/uploadvideo", "/mobile/upmobileimage", "/mobile/farm/upsupplementfarmimg"})
            s.route(path, FileRoutes::upload);
        s.route("/downloadImage/", FileRoutes::download);
        s.route("/downloadthumbImage/", FileRoutes::download);
    }

    private static Object upload(Req req) {
        byte[] data = req.files.get("file");
        if (data == null && !req.files.isEmpty()) data = req.files.values().iterator().next();
        if (data == null) return Req.fail("no file");
        long id = req.store.nextId();
        req.store.files.put(id, data);
        return Req.ok(id);
    }

    private static Object download(Req req) {
        String last = req.path.substring(req.path.lastIndexOf('/') + 1);
        try {
            byte[] data = req.store.files.get(Long.parseLong(last));
            if (data != null) return data;
        } catch (NumberFormatException ignored) {
        }
        return Req.fail("no such file");
    }
}
