package no.fendevel.rroneliner;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the share page, whose address main hands on as the intent's "url".
 */
public class Facebook extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook);
		((WebView) findViewById(R.id.webview)).loadUrl(getIntent().getStringExtra("url"));
	}
}
