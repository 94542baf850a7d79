/*
 * Lists the feed categories of one menu area, read from the local database, and opens
 * EventiFeed2Activity for the category the user taps. onCreate reads the area id from the intent,
 * and showEventiPage then takes the page title from the area's menu row. It fills an array of
 * CategoriaFeed from the category cursor and binds it to MyListAdapter.
 */
package it.icontact.android.dolomitilive2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.icontact.android.R;
import it.icontact.android.dolomitilive2.entities.CategoriaFeed;
import it.icontact.android.dolomitilive2.util.BackgroundActivity;
import it.icontact.android.dolomitilive2.util.DLProp;
import it.icontact.android.dolomitilive2.util.LogUtil;

public class EventiFeedActivity extends BackgroundActivity
{
	private int id_eventi;
	
	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate ( savedInstanceState );   // always call super first
		setContentView ( R.layout.activity_eventi );
		
		// Recupera il riferimento dall'intent originale
		final Intent intent = getIntent ();
		String pkg = getPackageName();
		// Defaults to 0 when the intent carries no id under this key.
		id_eventi = intent.getIntExtra ( pkg+".idEventi", 0 );
	
		showEventiPage();
		
	}
	
	private void showEventiPage()
	{
		LogUtil.d(this,"ShowEventiArea "+id_eventi);
		
		// Recupera la TextView della pagina per cambiargli il testo
		TextView tv = (TextView) findViewById(R.id.eventi_text);
		
		// Recupera il cursore con il menu
	    Cursor c = DLProp.getDbQueryManager().getAreaMenu ( id_eventi );
	    // The title is column 4 of the first row of the area menu cursor. An empty cursor makes
	    // getString throw.
	    c.moveToFirst();
	    tv.setText(c.getString ( 4 ));
	    c.close ();
				
		// Recupera il cursore con l'elenco degli eventi
	    final Cursor c2 = DLProp.getDbQueryManager().getCategoriaFeeds ( id_eventi );
	    // The array is sized from getCount, so each row in the loop below fills exactly one slot,
	    // indexed by k.
	    final CategoriaFeed arrayEv[] = new CategoriaFeed[c2.getCount()];
	    int k=0;
	    
	    c2.moveToFirst();
	    
	    while ( ! c2.isAfterLast())
	    {
	    	// The fourth column is stored as text. Boolean.parseBoolean returns true only for
	    	// "true", ignoring case, and false for anything else, including null.
	    	final CategoriaFeed ev = new CategoriaFeed( c2.getInt ( 0 ), c2.getString ( 1 ), c2.getInt ( 2 ), Boolean.parseBoolean ( c2.getString ( 3 ) ));
	    	arrayEv[k]=ev;
	    	k++;
	    	c2.moveToNext();
	    }
	    
	    c2.close();
	    
	    LogUtil.d ( this, "TOT feed: "+arrayEv.length );
		
		// Ricarica l'adaper con il nuovo elenco
	    final MyListAdapter adapter = new MyListAdapter ( this, R.layout.single_item_eventi, arrayEv );
		
		// Recupera il ListView e cambiare l'adapter
	    final ListView listView1 = ( ListView ) findViewById ( R.id.eventi_listView );
	    listView1.setAdapter ( adapter );
		
		// registering onitemclicklistener
	    listView1.setOnItemClickListener ( new AdapterView.OnItemClickListener()
		{
			public void onItemClick ( final AdapterView <?> parent, final View view, final int position, final long id )
			{
				final CategoriaFeed evento = ( CategoriaFeed ) listView1.getItemAtPosition ( position );
				
				// Crea e avvia l'activity con i feed della categoria selezionata
				final Intent intent = new Intent ( EventiFeedActivity.this, EventiFeed2Activity.class );
				
				String pkg = getPackageName();
				// The category is put as a Serializable extra, which EventiFeed2Activity reads
				// with getSerializableExtra under the same key.
				intent.putExtra ( pkg+".idEventi2", evento);
				
				startActivity ( intent );
			}
		} );
		
	}
	
	/**
	 * Holds a row's views and is stored as the row's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	static class EventoHolder
	{
		ImageView imgIcon;
		TextView txtTitle;
		ImageView imgNext;
	}
	
	class MyListAdapter extends ArrayAdapter<CategoriaFeed>
	{
		Context context;
		int layoutResourceId;
		CategoriaFeed data[] = null;
		
		public MyListAdapter ( final Context context, final int layoutResourceId, final CategoriaFeed[] data )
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
			EventoHolder holder = null;
			
			LogUtil.d(this, "position "+position+" row "+row);
			
			// A null convertView means a new row must be inflated; otherwise the recycled row and
			// its holder are reused.
			if ( row == null )
			{
				final LayoutInflater inflater = ((Activity) context).getLayoutInflater ();
				row = inflater.inflate ( layoutResourceId, parent, false );
				
				holder = new EventoHolder ();
				holder.txtTitle = ( TextView ) row.findViewById ( R.id.eventi_cat_name );
				holder.imgNext = (ImageView)row.findViewById(R.id.eventi_cat_arrow);
				row.setTag ( holder );
			}
			else
			{
				holder = ( EventoHolder ) row.getTag ();
			}
			
			final CategoriaFeed cat = data[position];
			
			holder.txtTitle.setText(cat.getNome());
			holder.imgNext.setImageResource(R.drawable.cell_button);
			
			final int color1 = getResources ().getColor ( R.color.lista_categorie_color_1 );
			final int color2 = getResources ().getColor ( R.color.lista_categorie_color_2 );
			// With three evenly spaced stops, the background stays color1 over the upper half and
			// fades to color2 over the lower half.
			final int[] colors = {color1, color1, color2};
			final GradientDrawable g = new GradientDrawable ( GradientDrawable.Orientation.TOP_BOTTOM, colors );
			row.setBackgroundDrawable ( g );
	
			return row;
		}
		
	}

}
