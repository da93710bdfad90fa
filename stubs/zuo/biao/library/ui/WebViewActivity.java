// Stand-in for ZBLibrary (not served by the registry), written from this app's calls.
package zuo.biao.library.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Shows a title and a web page. */
public class WebViewActivity extends Activity {
	public static final String INTENT_TITLE = "INTENT_TITLE";
	public static final String INTENT_URL = "INTENT_URL";

	private WebView wvWebView;

	public static Intent createIntent(Context context, String title, String url) {
		return new Intent(context, WebViewActivity.class).putExtra(INTENT_TITLE, title).putExtra(INTENT_URL, url);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView tvTitle = new TextView(this);
		tvTitle.setText(getIntent().getStringExtra(INTENT_TITLE));
		tvTitle.setPadding(32, 24, 32, 24);
		layout.addView(tvTitle);
		wvWebView = new WebView(this);
		wvWebView.setWebViewClient(new WebViewClient());
		layout.addView(wvWebView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
		wvWebView.loadUrl(getIntent().getStringExtra(INTENT_URL));
	}

	@Override
	public void onBackPressed() {
		if (wvWebView.canGoBack()) {
			wvWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
