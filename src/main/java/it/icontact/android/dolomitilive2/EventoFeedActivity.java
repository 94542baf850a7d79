/*
 * Shows one feed item passed in by EventiFeed2Activity, with its title in a TextView and its HTML
 * description, as received, rendered in a WebView.
 */
package it.icontact.android.dolomitilive2;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import it.icontact.android.R;
import it.icontact.android.dolomitilive2.entities.EventoFeed;
import it.icontact.android.dolomitilive2.util.BackgroundActivity;
import it.icontact.android.dolomitilive2.util.LogUtil;

public class EventoFeedActivity extends BackgroundActivity
{
	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate ( savedInstanceState );   // always call super first
		setContentView ( R.layout.activity_eventofeed );
		LogUtil.d ( this, "onCreate" );
		
		Intent intent = getIntent ();
		String pkg = getPackageName();
		// The key matches the one EventiFeed2Activity uses when it starts this activity.
		EventoFeed evf = ( EventoFeed ) intent.getParcelableExtra ( pkg+".evfdett" );
		
		TextView tv = (TextView)findViewById(R.id.evento_title);
		WebView wv = (WebView)findViewById(R.id.evento_text);
		
		tv.setText(evf.getTitolo());
		// With a null base URL, relative links and images in the description have no site to
		// resolve against.
		wv.loadDataWithBaseURL(null, evf.getDescrizione(), "text/html", "UTF-8", null);
	}

}
