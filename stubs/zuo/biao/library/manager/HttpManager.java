// Stand-in for ZBLibrary (not served by the registry), written from this app's calls.
package zuo.biao.library.manager;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.JSON;

/**
 * HTTP over okhttp 3. Every request but notokenget sends the header token (pref "token"). The listener
 * is called on the main thread with (requestCode, body, null) or (requestCode, null, exception).
 */
public class HttpManager {
	private static final MediaType TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
	private static HttpManager instance;

	private final OkHttpClient client = new OkHttpClient();
	// Same dispatcher as client; the token is read when each request is sent.
	private final OkHttpClient tokenClient = client.newBuilder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
			.header("token", DataKeeper.getRootSharedPreferences().getString("token", "")).build())).build();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized HttpManager getInstance() {
		if (instance == null) {
			instance = new HttpManager();
		}
		return instance;
	}

	/** GET, the request's values appended to the query. */
	public void get(Map<String, Object> request, String url, int requestCode, OnHttpResponseListener listener) {
		get(request, url, true, requestCode, listener);
	}

	/** GET without the token header. */
	public void notokenget(Map<String, Object> request, String url, int requestCode, OnHttpResponseListener listener) {
		get(request, url, false, requestCode, listener);
	}

	/** POST as a form. */
	public void post(Map<String, Object> request, String url, int requestCode, OnHttpResponseListener listener) {
		post(request, url, false, requestCode, listener);
	}

	/** POST, the request as a JSON body (json true) or as a form. */
	public void post(Map<String, Object> request, String url, boolean json, int requestCode, OnHttpResponseListener listener) {
		RequestBody body;
		if (json) {
			body = RequestBody.create(TYPE_JSON, JSON.toJSONString(request));
		} else {
			FormBody.Builder form = new FormBody.Builder();
			for (Map.Entry<String, Object> e : request.entrySet()) {
				if (e.getValue() != null) {
					form.add(e.getKey(), String.valueOf(e.getValue()));
				}
			}
			body = form.build();
		}
		enqueue(getHttpClient(url), new Request.Builder().url(url).post(body), requestCode, listener);
	}

	/** A client that adds the token header to each request. */
	public OkHttpClient getHttpClient(String url) {
		return tokenClient;
	}

	private void get(Map<String, Object> request, String url, boolean token, int requestCode, OnHttpResponseListener listener) {
		HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
		for (Map.Entry<String, Object> e : request.entrySet()) {
			if (e.getValue() != null) {
				builder.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
			}
		}
		enqueue(token ? getHttpClient(url) : client, new Request.Builder().url(builder.build()).get(), requestCode, listener);
	}

	private void enqueue(OkHttpClient httpClient, Request.Builder request, final int requestCode, final OnHttpResponseListener listener) {
		httpClient.newCall(request.build()).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				handler.post(() -> listener.onHttpResponse(requestCode, null, e));
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String body = response.body().string();
				handler.post(() -> listener.onHttpResponse(requestCode, body, null));
			}
		});
	}
}
