/*
 * Shows a single info entry passed in the intent: its title as text with links made tappable, and
 * its content as HTML in a web view.
 */
package it.icontact.android.dolomitilive2;

import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.webkit.WebView;
import android.widget.TextView;

import it.icontact.android.R;
import it.icontact.android.dolomitilive2.entities.Info;
import it.icontact.android.dolomitilive2.util.BackgroundActivity;
import it.icontact.android.dolomitilive2.util.LogUtil;

/**
 *
 * Activity per mostrare la paget della categoria info 3
 *
 */
public class InfoActivity extends BackgroundActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		LogUtil.d(this, "onCreate");

		// Recupero dati inviati dai parametri
		Intent intent = getIntent();
		// The Info arrives serialized under the package name plus ".info", as Infos2Activity sends
		// it.
		Info info = (Info) intent.getSerializableExtra(getPackageName()
				+ ".info");

		TextView tv = (TextView) findViewById(R.id.info_title);

		WebView wv = (WebView) findViewById(R.id.info_webView);

		tv.setText(info.getTitle());

		// abilito link clickabili
		Linkify.addLinks(tv, Linkify.ALL);

		// The content is rendered as UTF-8 HTML with no base URL.
		wv.loadDataWithBaseURL(null, info.getContent(), "text/html", "UTF-8", null);
	}

}
