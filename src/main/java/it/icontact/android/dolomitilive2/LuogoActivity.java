/*
 * Shows the detail page of one Luogo received in the launching Intent under the extra "luogo".
 * onCreate builds the image display options and then calls showAreaPage. showAreaPage reads the
 * Luogo's images, extra contents and passing routes from the database query manager, fills the
 * header image, title and HTML description, and builds collapsible sections for the extra contents
 * and the contacts. Buttons hand the Luogo, or its id, to the map, gallery and route activities,
 * to a share chooser or to a call intent. Expanding a section calls sendScroll, and
 * checkPlayServices decides whether the map button is wired at all.
 */
package it.icontact.android.dolomitilive2;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import it.icontact.android.R;
import it.icontact.android.dolomitilive2.entities.Luogo;
import it.icontact.android.dolomitilive2.util.AspectRatioImageView;
import it.icontact.android.dolomitilive2.util.BackgroundActivity;
import it.icontact.android.dolomitilive2.util.DLProp;
import it.icontact.android.dolomitilive2.util.LogUtil;

import java.util.ArrayList;

public class LuogoActivity extends BackgroundActivity {

	/**
	 * Shared loader from DLProp, assigned in showAreaPage; its disc cache is checked before any
	 * download is started.
	 */
	private ImageLoader imageLoader;
	/**
	 * Built in onCreate before showAreaPage runs, because showAreaPage passes it to displayImage
	 * for the header image.
	 */
	private DisplayImageOptions displayImageOptions;

	/**
	 * Image shown when no cached photo exists: the icon resource, replaced in showAreaPage by the
	 * Luogo's own image when that file is already in the disc cache.
	 */
	private Bitmap bitmapDefault;

	/**
	 * One extra-content row: titolo becomes a button label and descrizione is HTML shown under
	 * that button.
	 */
	private class LuogoExtraContents {
		String titolo;
		String descrizione;

		public LuogoExtraContents(String t, String d){
			titolo=t;
			descrizione=d;
		}
	};

	/**
	 * URL pair for one image row; the constructor call fills thumb from cursor column 1 and image
	 * from column 0.
	 */
	private class LuogoImages {

		String thumb;
		String image;

		public LuogoImages(String thumb, String image) {
			this.thumb=thumb;
			this.image=image;
		}


	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_luogo);

		LogUtil.d(this, "onCreate");
		
		// Empty URIs show the launcher icon. Images are cached on disc, downsampled by an integer
		// factor, decoded as RGB_565 (2 bytes per pixel) and faded in over 300 ms.
		displayImageOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.resetViewBeforeLoading()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();

		showAreaPage();

	}
	
	/**
	 * Builds the whole page in one pass. It needs a non-null "luogo" extra, because getId() is
	 * called on it at once. Three cursors are read and closed in turn before any view is filled.
	 */
	private void showAreaPage() {
		Intent intent = getIntent();
		final Luogo luogo = (Luogo)intent.getSerializableExtra("luogo");

		LogUtil.d(this, "Luogo "+luogo.getId());

		Cursor c;
		int i;

		c = DLProp.getDbQueryManager().getImgsLuogo(luogo.getId());
		// Array sized from the row count; with no rows, moveToFirst leaves the cursor after the
		// last row and the count check below skips the loop.
		LuogoImages[] arrayImmagini = new LuogoImages[c.getCount()];
		c.moveToFirst();

		imageLoader = DLProp.getImageLoader();
		DiscCacheAware dca = imageLoader.getDiscCache();

		bitmapDefault = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon);

		// Prefer the place's own image as fallback if it is already cached on disc
		if (luogo.hasImagePath()) {
			// dca.get maps the URL to its disc-cache file, and exists() tells whether that image
			// was already downloaded.
			Boolean imageExist = dca.get(luogo.getImmaginePath()).exists();
			if (imageExist)	{
				bitmapDefault = BitmapFactory.decodeFile(dca.get(luogo.getImmaginePath()).getPath());
			} 
		}

		if (c.getCount() > 0) {
			i=0;
			while (!c.isAfterLast()) {
				// Only the first entry's image URL is used on this page; the gallery shows the
				// rest.
				arrayImmagini[i] = new LuogoImages(c.getString(1), c.getString(0));
				i++;
				c.moveToNext();
			} 
		}
		c.close();
		
		c = DLProp.getDbQueryManager().getContenutoExtra(luogo.getId());
		LuogoExtraContents[] arrayExtraContents = new LuogoExtraContents[c.getCount()];
		c.moveToFirst();
		if (c.getCount() > 0) {
			i=0;
			while (!c.isAfterLast()) {
				arrayExtraContents[i] = new LuogoExtraContents(c.getString(0), c.getString(1));
				i++;
				c.moveToNext();
			} 
		}
		c.close();
			
		c = DLProp.getDbQueryManager().getPercorsiPassanti(luogo.getId());
		c.moveToFirst();
		// Only column 1 of each row is kept. A non-empty list makes the routes button appear, and
		// its size is shown in that button's label.
		final ArrayList<Integer> arrayPassanti = new ArrayList<Integer>();
		if (c.getCount() > 0) {
			i=0;
			while (!c.isAfterLast()) {
				arrayPassanti.add(c.getInt(1));
				i++;
				c.moveToNext();
			}
			LogUtil.d(this, "Percorso: "+arrayPassanti.toString());
		} 
		c.close();

		final ScrollView scrollView = (ScrollView) findViewById(R.id.luogo_scroll_view);
		AspectRatioImageView immagine = (AspectRatioImageView) findViewById(R.id.luogo_image);
		TextView titolo = (TextView) findViewById(R.id.luogo_txt_title);
		TextView descrizione = (TextView) findViewById(R.id.luogo_txt_description);

		LinearLayout layoutExtraContents = (LinearLayout) findViewById(R.id.luogo_extra_contents);
		// One LayoutParams instance is shared by every generated button and text view, so all of
		// them get the same margins from the dimension resources.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.text_margin_leftright), 
				getResources().getDimensionPixelSize(R.dimen.text_margin_topbottom), 
				getResources().getDimensionPixelSize(R.dimen.text_margin_leftright), 
				getResources().getDimensionPixelSize(R.dimen.text_margin_topbottom));

		final Button contactsBtn = (Button) findViewById(R.id.luogo_btn_contatti);
		contactsBtn.setTextColor(getResources().getColor(R.color.text_button));
		contactsBtn.setGravity(Gravity.LEFT);
		contactsBtn.setGravity(Gravity.CENTER_VERTICAL);
		
		Button shareBtn = (Button) findViewById(R.id.luogo_btn_share);
		shareBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, luogo.getNome());
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "<a href='http://www.guidamontagna.example'> " +luogo.getNome() + " su DolomitiLive </a>");
				Intent chooser = Intent.createChooser(sharingIntent, luogo.getNome());
				startActivity(chooser);
			}
		});

		Button callBtn = (Button) findViewById(R.id.luogo_btn_call);
		// The call button and its label start hidden and are shown only when the Luogo has a
		// non-empty phone number.
		callBtn.setVisibility(View.GONE);
		TextView callTxt = (TextView) findViewById(R.id.luogo_btn_call_text);
		callTxt.setVisibility(View.GONE);
		
		TextView contactsPhone = (TextView) findViewById(R.id.luogo_txt_telefono);
		TextView contactsEmail = (TextView) findViewById(R.id.luogo_txt_email);
		TextView contactsWww = (TextView) findViewById(R.id.luogo_txt_www);

		// The padding values are raw pixels, not dp.
		contactsPhone.setPadding(0, 2, 0, 2);
		contactsEmail.setPadding(0, 2, 0, 2);
		contactsWww.setPadding(0, 2, 0, 2);

		Button[] extraContentsBtn;
		TextView[] extraContentsTxt;

		LogUtil.d(this, "<"+arrayExtraContents.length+"> Contenuti Extra" );

		// Nothing is generated when there are no extra-content rows.
		if (arrayExtraContents.length > 0) {
			extraContentsBtn = new Button[arrayExtraContents.length];
			extraContentsTxt = new TextView[arrayExtraContents.length];
			// Toggles the description below the pressed button
			OnClickListener extraContentsListener = new OnClickListener() {

				@Override
				public void onClick(View view) {

					// The tag set in the loop below is the row index, so one listener serves every
					// button: pressing the third button toggles extraContentsTxt[2].
					int index = (Integer) view.getTag();
					LogUtil.d(this, "onClick index: "+index);
					if (extraContentsTxt[index].getVisibility() != View.VISIBLE) {
						extraContentsTxt[index].setVisibility(View.VISIBLE);
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					} else {
						extraContentsTxt[index].setVisibility(View.GONE);
					}
					// For the last extra-content button a delayed scroll is also posted, so the
					// scroll runs after the newly shown text has been laid out.
					if (index == extraContentsBtn.length - 1) {
						sendScroll(scrollView);
					}
				}
			};
			for (i = 0; i < arrayExtraContents.length; i++) {

				extraContentsBtn[i] = new Button(this);
				extraContentsBtn[i].setBackgroundResource(R.drawable.button_shape);
				extraContentsBtn[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimension(R.dimen.luogo_btn_text_size));
				extraContentsBtn[i].setTextColor(getResources().getColor(R.color.text_button));
				extraContentsBtn[i].setText(arrayExtraContents[i].titolo);
				extraContentsBtn[i].setLayoutParams(layoutParams);
				extraContentsBtn[i].setGravity(Gravity.LEFT);
				extraContentsBtn[i].setGravity(Gravity.CENTER_VERTICAL);

				extraContentsTxt[i] = new TextView(this);
				extraContentsTxt[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimension(R.dimen.luogo_text_size));
				// Each description is parsed from HTML and starts collapsed until its button is
				// pressed.
				extraContentsTxt[i].setText(Html.fromHtml(arrayExtraContents[i].descrizione));
				extraContentsTxt[i].setVisibility(View.GONE);
				extraContentsTxt[i].setLayoutParams(layoutParams);

				extraContentsBtn[i].setTag(i);
				extraContentsBtn[i].setOnClickListener(extraContentsListener);

				// Button and text are added in pairs, so each description sits directly under its
				// title.
				layoutExtraContents.addView(extraContentsBtn[i]);
				layoutExtraContents.addView(extraContentsTxt[i]);
				
				LogUtil.d(this, "Contenuto Extra: "+arrayExtraContents[i].titolo);

			}
			layoutExtraContents.setVisibility(View.VISIBLE);
		}

		// The header height is 28% of the screen width x. On a 1080-pixel-wide screen, (int)(1080
		// * 0.28) = 302 pixels is used for both the max and min height.
		immagine.setMaxHeight((int) (DLProp.getScreenSize().x * 0.28));
		immagine.setMinimumHeight((int) (DLProp.getScreenSize().x * 0.28));
		immagine.setProportion(0.56);

		if (arrayImmagini.length > 0) {

			// A cached first image is decoded straight from disc. Otherwise the loader is asked to
			// fetch it, and the fallback bitmap is set on the view.
			Boolean imageExist = dca.get(arrayImmagini[0].image).exists();
			LogUtil.d(this, "File in cache: "+imageExist);
			if (!imageExist) {

				imageLoader.displayImage(arrayImmagini[0].image , immagine, displayImageOptions);
				
				immagine.setImageBitmap(bitmapDefault);
			} else {
				immagine.setImageBitmap(BitmapFactory.decodeFile(dca.get(arrayImmagini[0].image).getPath()));
			}
		} else {
			// With no image rows, only the fallback bitmap is shown.
			immagine.setImageBitmap(bitmapDefault);
		}
		
		LogUtil.d(this, "Display: "+DLProp.getScreenSize().x+"/"+(int) (DLProp.getScreenSize().x * 0.28));
		
		titolo.setText(luogo.getNome());

		descrizione.setText(Html.fromHtml(luogo.getDescrizione()));
		
		// The contact lines start hidden; the contacts button toggles all three together.
		contactsPhone.setVisibility(View.GONE);
		contactsEmail.setVisibility(View.GONE);
		contactsWww.setVisibility(View.GONE);

		if (arrayPassanti.size() > 0) {

			Button pdiBtn = new Button(this);
			pdiBtn.setBackgroundResource(R.drawable.button_shape);
			pdiBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(R.dimen.percorso_btn_text_size)
					);
			pdiBtn.setTextColor(getResources().getColor(R.color.list_text_color));
			// The label is the string resource followed by the route count, so 3 routes give the
			// text plus " ( 3 )".
			pdiBtn.setText(getResources().getString(R.string.text_percorsi_passanti) 
					+ " ( " + arrayPassanti.size() + " )"
					);
			pdiBtn.setLayoutParams(layoutParams);
			pdiBtn.setGravity(Gravity.LEFT);
			pdiBtn.setGravity(Gravity.CENTER_VERTICAL);

			layoutExtraContents.addView(pdiBtn);

			pdiBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(LuogoActivity.this,
							Percorsi2Activity.class);
					String pkg = getPackageName();
					// Only the id is passed, under a key prefixed with the package name.
					intent.putExtra(pkg + ".percorsipassanti", luogo.getId());
					startActivity(intent);
				}
			});

		}

		// Email, phone and site each count as missing when null or empty. When all three are
		// missing, the contacts button is hidden.
		if ((luogo.getEmail() == null || luogo.getEmail().equals(""))
				&& (luogo.getTelefono() == null || luogo.getTelefono().equals("")) 
				&& (luogo.getSito() == null || luogo.getSito().equals(""))) {

			contactsBtn.setVisibility(View.GONE);

		} else {

			if (luogo.getTelefono() != null && !luogo.getTelefono().equals("")) {

				contactsPhone.setText(Html.fromHtml("Telefono: "+luogo.getTelefono()));

				callBtn.setVisibility(View.VISIBLE);
				callTxt.setVisibility(View.VISIBLE);
				callBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ACTION_CALL starts the call without a dialer step, which requires the
						// CALL_PHONE permission.
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:" + luogo.getTelefono()));
						startActivity(callIntent);
					}
				});

			}

			if (luogo.getEmail() != null && !luogo.getEmail().equals("")) {
				LogUtil.d(this,"Setting email");
				// The address is wrapped in a mailto anchor, and Linkify makes the shown text
				// tappable.
				contactsEmail.setText(Html.fromHtml("<a href=\"mailto:" + luogo.getEmail() + "\">" +luogo.getEmail()+"</a>"));
				Linkify.addLinks(contactsEmail, Linkify.ALL);
			}
			
			if (luogo.getSito() != null && !luogo.getSito().equals("")) {
				LogUtil.d(this,"Setting address site");
				contactsWww.setText(Html.fromHtml("<a href=\"" + luogo.getSito() + "\">" +luogo.getSito()+"</a>"));
				Linkify.addLinks(contactsWww, Linkify.ALL);
			}

		}
		// The listener is attached even when the button is hidden. The phone line's visibility
		// decides whether a click expands or collapses all three lines.
		contactsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (contactsPhone.getVisibility() != View.VISIBLE) {
					contactsPhone.setVisibility(View.VISIBLE);
					contactsEmail.setVisibility(View.VISIBLE);
					contactsWww.setVisibility(View.VISIBLE);
					sendScroll(scrollView);
				} else {
					contactsPhone.setVisibility(View.GONE);
					contactsEmail.setVisibility(View.GONE);
					contactsWww.setVisibility(View.GONE);
				}
			}
		});
		
		
		// When Play Services are missing, checkPlayServices has already called finish(), and the
		// map button is left unwired.
		if (checkPlayServices()) {
			
		ImageButton btnMap = (ImageButton) findViewById(R.id.luogo_btn_mappa);
		TextView btnMapTxt = (TextView) findViewById(R.id.luogo_btn_mappa_text);
		// The map opens only for a Luogo with coordinates, and the whole Luogo is passed as the
		// extra "luogomappa".
		if (luogo.hasGeoreferentiation()) {

			btnMap.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					Intent intent = new Intent(LuogoActivity.this, LuogoMappaV2Activity.class);
					intent.putExtra("luogomappa", luogo);
					startActivity(intent);
				}
			});


		} else {
			btnMap.setVisibility(View.GONE);
			btnMapTxt.setVisibility(View.GONE);
		}
		
		}

		ImageButton btnGal = (ImageButton) findViewById(R.id.luogo_btn_galleria);
		TextView btnGalTxt = (TextView) findViewById(R.id.luogo_btn_galleria_text);
		Cursor ci;
		// A second query on the images decides whether the gallery button is shown; the gallery
		// activity runs the same query to build its pages.
		ci = DLProp.getDbQueryManager().getImgsLuogo(luogo.getId());
		if (ci.getCount() > 0) {
			btnGal.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					Intent intent = new Intent(LuogoActivity.this, LuogoGalleryV2Activity.class);
					String pkg = getPackageName();
					// This key must match the one LuogoGalleryV2Activity reads in onCreate.
					intent.putExtra(pkg + ".luogogalleria", luogo);
					startActivity(intent);


				}
			}
					);
		} else {
			btnGal.setVisibility(View.GONE);
			btnGalTxt.setVisibility(View.GONE);
		}
		ci.close();


	}
	
	// Scrolls to the bottom after a short delay, once the layout has been updated
	private void sendScroll(final ScrollView scrView) {
		// The Handler is created on the calling UI thread, so the scroll it posts runs there once
		// the worker thread's 100 ms sleep ends.
		final Handler handler = new Handler();
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				handler.post(new Runnable() {

					@Override
					public void run() {
						scrView.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});

			}
		});
		t.start();
	}
	
	/**
	 * Returns true only on SUCCESS. Any other status, recoverable or not, shows a long toast and
	 * finishes the activity before returning false.
	 */
	private boolean checkPlayServices() {

		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (status != ConnectionResult.SUCCESS) {

			if (GooglePlayServicesUtil.isUserRecoverableError(status)) {

				Toast.makeText(this, "Google Play Services must be installed.",
						Toast.LENGTH_LONG).show();
				finish();

			} else {
				Toast.makeText(this, "This device is not supported.",
						Toast.LENGTH_LONG).show();
				finish();
			}
			return false;
		}
		return true;

	}

}
