/*
 * Shows the RSS items of one feed category as a list, newest first, with each row showing the
 * first image found in the item's HTML description. showAreaPage reads the category from the
 * intent and looks up its feed row in the local database. On the first call it starts
 * FeedConnection to download the feed and returns. When the download succeeds, FeedConnection
 * stores the items in feeds and calls showAreaPage again, which builds EventoFeed objects, sorts
 * them with DateComparator and binds them to MyListAdapter. Tapping a row opens EventoFeedActivity
 * with that item, and an empty or failed download shows a dialog that closes the activity.
 */
package it.icontact.android.dolomitilive2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import it.icontact.android.R;
import it.icontact.android.dolomitilive2.entities.CategoriaFeed;
import it.icontact.android.dolomitilive2.entities.CategoriaFeed2;
import it.icontact.android.dolomitilive2.entities.EventoFeed;
import it.icontact.android.dolomitilive2.util.AspectRatioImageView;
import it.icontact.android.dolomitilive2.util.BackgroundActivity;
import it.icontact.android.dolomitilive2.util.DLProp;
import it.icontact.android.dolomitilive2.util.LogUtil;
import it.icontact.android.dolomitilive2.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mcsoxford.rss.RSSFeed;
import org.mcsoxford.rss.RSSItem;
import org.mcsoxford.rss.RSSReader;
import org.mcsoxford.rss.RSSReaderException;

public class EventiFeed2Activity extends BackgroundActivity
{
	private static final String TAG = "EventiFeed2Activity";
	
	private Intent intent;
	/**
	 * Feed row for the selected category, holding the URL that FeedConnection downloads.
	 */
	private CategoriaFeed2 ev;
	/**
	 * Stays null until FeedConnection succeeds; showAreaPage uses it to choose between starting
	 * the download and building the list.
	 */
	private List <RSSItem> feeds;
	private Activity thisActivity = this;
	
	// Image loading library
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	
	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate ( savedInstanceState );   // always call super first
		setContentView ( R.layout.activity_eventifeed2 );
		LogUtil.d(this, "onCreate");

		// Image loading configuration
		options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_launcher)
			.showImageForEmptyUri(R.drawable.ic_launcher)
						.cacheInMemory()
			.build();		
		imageLoader = DLProp.getImageLoader();
		
		showAreaPage();

	}
	
	public void showAreaPage()
	{
		try
		{
			// Riceve l'intent e recupera la categoria di feed selezionata
			intent = getIntent ();
			
			String pkg = getPackageName();
			// The key is the package name plus ".idEventi2", the same key EventiFeedActivity uses
			// when it puts the category.
			CategoriaFeed categoria = (CategoriaFeed) intent.getSerializableExtra(pkg+".idEventi2");
			
			LogUtil.d(this, "ShowEventiArea "+categoria.getId());
			
			// Recupera la TextView della pagina per cambiargli il testo
			TextView tv = ( TextView ) findViewById ( R.id.eventifeed2_text );
			tv.setText ( categoria.getNome () );
	
			// Recupera il cursore con l'elenco dei feed
			Cursor c = DLProp.getDbQueryManager ().getFeeds ( categoria.getId () );
			
			// Only the first row of the cursor is read. When the cursor is empty, ev keeps its
			// previous value.
			c.moveToFirst();	// If the cursor has rows.
			if(!c.isAfterLast())
			{
			    // Column index start from 0
				ev = new CategoriaFeed2 ( c.getInt ( 0 ), c.getInt ( 1 ), c.getString ( 2 ), c.getString ( 3 ), Boolean.parseBoolean ( c.getString ( 4 ) ) );
			}
			c.close();
			
			LogUtil.d(this, "URL feed: "+ev.getUrl());
			
			// Without a connection only a toast is shown, so neither the download nor the list is
			// attempted.
			if(Utils.isInternetAvailable ( thisActivity ))
			{		
				// The feed downloads in the background. FeedConnection keeps its items and calls
				// this method again, which then builds the list.
				if ( feeds == null )
				{
					// All whitespace is stripped from the stored URL before loading, so for
					// example "a b\n" becomes "ab".
					new FeedConnection ( this ).execute (  ev.getUrl ().replaceAll("\\s+", "") );
					// The list stays empty until onPostExecute sets feeds and calls this method
					// again.
					return;
				}
				
				ArrayList <EventoFeed> arrayFeed = new ArrayList <EventoFeed> ( feeds.size() );
				
				for (int j = 0; j < feeds.size (); j++)
				{
					final RSSItem rssTemp = feeds.get ( j );
					
					arrayFeed.add ( new EventoFeed( rssTemp.getTitle(), rssTemp.getDescription(), rssTemp.getLink(), rssTemp.getPubDate() ));
					
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 4;
					
					// Captures the src value of an img tag quoted with single or double quotes.
					// For example, <img class="x" src='p.jpg'> yields p.jpg in group 1.
					String regex = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";
					
					Pattern pattern = Pattern.compile ( regex );
					Matcher matcher = pattern.matcher ( arrayFeed.get(j).getDescrizione() );
					
					// Only the first match is used. Items without one leave the image path unset,
					// and the image loader options from onCreate then show the launcher icon.
					if ( matcher.find() && matcher.group ( 1 ) != null)
					{
						LogUtil.d ( this, "Feed first image: " + matcher.group ( 1 ) );
						
						// Imposta il percorso della prima immagine del feed
						arrayFeed.get ( j ).setImagePath(matcher.group ( 1 ));
					}
					else
					{
						LogUtil.d ( this, "No image for this feed!" );
					}
				}
				
				// Ordina la lista con i feed in ordine di data (più recenti prima)
				Collections.sort(arrayFeed, new DateComparator());
				
				// Ricarica l'adaper con il nuovo elenco
				final MyListAdapter adapter = new MyListAdapter ( this, R.layout.single_item_eventifeed2, arrayFeed );
				
				// Recupera il ListView della pagina e cambia l'adapter
				final ListView listView1 = ( ListView ) findViewById ( R.id.eventifeed2_listView );
				listView1.setAdapter ( adapter );
				
				// registering onitemclicklistener
				listView1.setOnItemClickListener ( new AdapterView.OnItemClickListener()
				{
					public void onItemClick ( final AdapterView <?> parent, final View view, final int position, final long id )
					{
						// Returns the EventoFeed from the adapter at the tapped position, which is
						// the sorted order.
						final EventoFeed evf = ( EventoFeed ) listView1.getItemAtPosition ( position );
						
						// Crea e avvia l'activity con il dettaglio del feed selezionato
						final Intent intent = new Intent ( EventiFeed2Activity.this, EventoFeedActivity.class );
						
						String pkg = getPackageName();
						// The item is read back with getParcelableExtra under the same key in
						// EventoFeedActivity.
						intent.putExtra ( pkg+".evfdett", evf);
						
						startActivity ( intent );
					}
				} );
				
				// Load images during scroll on lists  
				listView1.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
	
			}
			else
			{
				Toast.makeText ( thisActivity, R.string.noNetworkAvailable, Toast.LENGTH_LONG ).show ();
			}

		}
		catch ( Exception e )
		{
			// Any exception, such as a missing extra or a null ev, is printed, and the page is
			// left as it is.
			e.printStackTrace ();
		}

	}
	
	
	/**
	 * Fades in an image the first time its URI finishes loading. A URI that already completed
	 * once, for any row, is set directly without animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener
	{
		
		/**
		 * Static and synchronized, so it is shared by every listener and every instance of this
		 * activity in the process, and completions on loader threads can touch it at once.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		private final String imageUri;
		private final ImageView imageView;
		
	    AnimateFirstDisplayListener(String imageUri, ImageView imageView ){
	        this.imageUri = imageUri;
	        this.imageView = imageView;
	    }
		
		@Override
		public void onLoadingComplete ( String imageUri, View view, final Bitmap loadedImage )
		{
			if ( loadedImage != null )
			{
				// The check happens before the add below, so only the first completion for a URI
				// counts as a first display.
				final boolean firstDisplay = !displayedImages.contains(imageUri);
				
				if(firstDisplay)
		        {
		            FadeInBitmapDisplayer.animate(imageView, 500);
		        }
				else
				{
					imageView.setImageBitmap(loadedImage);
				}
		          
		        displayedImages.add(imageUri);
	        
			}
		}

	}

	
	/**
	 * Holds a row's child views and is stored as the row's tag, so recycled rows skip the
	 * findViewById lookups.
	 */
	static class EventoFeed2Holder
	{
		AspectRatioImageView imgIcon;
		TextView txtTitle;
		TextView txtDescription;
		TextView txtDistance;
		ImageView imgNext;
	}
	
	class MyListAdapter extends ArrayAdapter<EventoFeed>
	{
		Context context;
		int layoutResourceId;
		ArrayList<EventoFeed> data;
		
		public MyListAdapter ( final Context context, final int layoutResourceId, final ArrayList<EventoFeed> data )
		{
			super ( context, layoutResourceId, data );
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = data;
		}
		
		@Override
		public View getView ( final int position, final View convertView, final ViewGroup parent )
		{
			View row = convertView;
			EventoFeed2Holder holder = null;
			
			LogUtil.d(this, "position "+position+" row "+row);

			// A null convertView means a new row must be inflated; otherwise the recycled row and
			// its holder are reused.
			if ( row == null )
			{
				final LayoutInflater inflater = ((Activity) context).getLayoutInflater ();
				row = inflater.inflate ( layoutResourceId, parent, false );
				
				holder = new EventoFeed2Holder ();
				holder.imgIcon = ( AspectRatioImageView ) row.findViewById ( R.id.eventifeed2_cat_icon );
				holder.txtTitle = ( TextView ) row.findViewById ( R.id.eventifeed2_cat_name );
				holder.txtDescription = ( TextView ) row.findViewById ( R.id.eventifeed2_cat_descr );
				holder.txtDistance = ( TextView ) row.findViewById ( R.id.eventifeed2_txt_distance );
				holder.imgNext = ( ImageView ) row.findViewById ( R.id.eventifeed2_cat_arrow );
				row.setTag ( holder );
			}
			else
			{
				holder = ( EventoFeed2Holder ) row.getTag ();
			}
			
			final EventoFeed evf = data.get ( position );
			
			LogUtil.d ( this, "Image to download " + evf.getImagePath () );
			
			holder.txtTitle.setText ( evf.getTitolo () );
			
			String testo = evf.getDescrizione ();
			// Elimina i tag HTML dalla descrizione
			testo = testo.replaceAll ( "\\<.*?\\>", "" ); // Rimuove i tag HTML
			testo = testo.replaceAll ( "&n[^;]+?;", "" );
			testo = testo.replaceAll ( "\\r?\\n", "" );
			holder.txtDescription.setText ( Html.fromHtml ( testo ) );
			// The distance field of the shared row layout is always hidden for feed items.
			holder.txtDistance.setVisibility ( View.GONE);
			holder.imgNext.setImageResource ( R.drawable.cell_button );
			
			// Rows are recycled, so a bitmap stored in the item is shown here, and the loader call
			// below then sets the row's image from the image path.
			if ( evf.getImmagine () != null )
			{
				holder.imgIcon.setImageBitmap ( evf.getImmagine () );
			}
			
			final int color1 = getResources ().getColor ( R.color.lista_categorie_color_1 );
			final int color2 = getResources ().getColor ( R.color.lista_categorie_color_2 );
			// With three evenly spaced stops, the background stays color1 over the upper half and
			// fades to color2 over the lower half.
			final int[] colors = {color1, color1, color2};
			final GradientDrawable g = new GradientDrawable ( GradientDrawable.Orientation.TOP_BOTTOM, colors );
			row.setBackgroundDrawable ( g );
			
			String imageUri = data.get(position).getImagePath();
			AspectRatioImageView imageView = holder.imgIcon;
			imageView.setProportion(1.0);
			// A new listener is created for each bind, so the fade targets the view that this row
			// currently holds.
			imageLoader.displayImage(imageUri, imageView, options, new AnimateFirstDisplayListener(imageUri, imageView));
			
			return row;
		}
		
	}
	
	
	// Code for Connection
	
	private class FeedConnection extends AsyncTask<String, Integer, ArrayList <RSSItem>>
	{
		/**
		 * Built in the constructor, shown in onPreExecute and dismissed in onPostExecute.
		 */
		private ProgressDialog progressBarDownload;
		private Activity activity;
		
		public FeedConnection ( final Activity activity )
		{
			this.activity = activity;
			progressBarDownload = new ProgressDialog ( this.activity );
			progressBarDownload.setMessage ( DLProp.getContextApp().getResources().getString(R.string.downloadNewContents));
			progressBarDownload.setIndeterminate ( true );
			progressBarDownload.setProgressStyle ( ProgressDialog.STYLE_SPINNER );
		}
		
		@Override
		protected void onPreExecute ()
		{
			progressBarDownload.show();
		}
		
		@Override
		protected void onPostExecute ( final ArrayList <RSSItem> result )
		{
			if ( progressBarDownload.isShowing() )
			{
				progressBarDownload.dismiss();
			}
			
			// The result is null when loading threw RSSReaderException, and empty when the feed
			// has no items. Both cases end the activity after the user confirms.
			if ( result == null || result.size() <= 0 )
			{
				LogUtil.d ( this, "Impossibile scaricare gli aggiornamenti" );

				AlertDialog.Builder alertbox = new AlertDialog.Builder(this.activity);
				alertbox.setMessage(DLProp.getContextApp().getString(R.string.downloadUpdateError));
				alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Finishing the activity returns the user to the previous screen.
						activity.finish();
					}
				});
				alertbox.show();

			}
			else
			{
				// Setting feeds before calling showAreaPage makes that second call skip the
				// download branch and build the list.
				feeds = result;
				showAreaPage();
			}
		}
		
		@Override
		protected ArrayList <RSSItem> doInBackground ( final String... feedUrl )
		{
			// Runs off the main thread. Only the first URL passed to execute is loaded.
			RSSReader reader = new RSSReader();  
			
				RSSFeed feed;
				ArrayList <RSSItem> list = null;
				try {
					feed = reader.load(feedUrl[0]); 
					LogUtil.d(this, "Feed: "+feed.toString());
				    list = new ArrayList <RSSItem> (feed.getItems());
				} catch (RSSReaderException e) {
					// Only RSSReaderException is caught here. The list then stays null, which
					// onPostExecute reports as a failed download.
					Log.d(TAG, "Error parsing feed: ",e);
				} finally {
					// The reader is closed whether loading succeeded or failed.
					reader.close();
				}
			
			return list;
		}
	}
	
	class DateComparator implements Comparator<EventoFeed>
	{
		@Override
		public int compare ( EventoFeed  x, EventoFeed  y )
		{
			// Compares y to x, which reverses the natural order so that later publication dates
			// sort first.
			return y.getPubdate().compareTo(x.getPubdate());
		}
	}
}
