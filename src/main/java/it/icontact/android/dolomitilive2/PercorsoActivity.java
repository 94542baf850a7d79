/*
 * Shows the detail page of one route whose id arrives in the "id_percorso" extra: ObjectLoader
 * supplies the route, and showAreaPage queries its images, extra text sections and points of
 * interest, then fills the header image, title, description, collapsible sections and optional
 * buttons. The header image is decoded from the shared ImageLoader disc cache when already stored;
 * otherwise a local thumbnail is shown while the loader fetches the full image. The map and
 * gallery buttons depend on the KML parsed into a NavigationDataSet, and the map button also on
 * checkPlayServices, which finishes the activity when Play Services are unavailable.
 */
package it.icontact.android.dolomitilive2;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import it.icontact.android.dolomitilive2.entities.Percorso;
import it.icontact.android.dolomitilive2.kml.NavigationDataSet;
import it.icontact.android.dolomitilive2.util.AspectRatioImageView;
import it.icontact.android.dolomitilive2.util.BackgroundActivity;
import it.icontact.android.dolomitilive2.util.DLProp;
import it.icontact.android.dolomitilive2.util.LogUtil;
import it.icontact.android.dolomitilive2.util.ObjectLoader;

import java.util.ArrayList;

public class PercorsoActivity extends BackgroundActivity {

	/**
	 * Route shown here, loaded once in onCreate and read later by the click listeners.
	 */
	private Percorso percorso;
	private int idPercorso;

	private ImageLoader imageLoader;
	private DisplayImageOptions displayImageOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.d(this, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_percorso);
		LogUtil.d(this, "onCreate");

		// Options for the network load of the header image: an empty URI shows the launcher icon,
		// the view is cleared first, the result is cached on disc, decoded downsampled by an
		// integer factor in RGB_565, and faded in over 300 ms.
		displayImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.resetViewBeforeLoading().cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		// A missing extra gives 0, which is passed unchanged to ObjectLoader.getPercorso.
		idPercorso = getIntent().getIntExtra("id_percorso", 0);
		percorso = ObjectLoader.getPercorso(idPercorso);

		// showAreaPage passes displayImageOptions to the loader, so the builder above must run
		// first.
		showAreaPage();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void showAreaPage() {
		String pkg = getPackageName();

		LogUtil.d(this, "Percorso " + percorso.getId());

		int i = 0;

		// recupero galleria immagini
		Cursor imgCursor = DLProp.getDbQueryManager().getImgsPercorso(
				percorso.getId());

		PercorsoImages[] arrayImmagini = new PercorsoImages[imgCursor
				.getCount()];
		imgCursor.moveToFirst();

		Bitmap thumbBitmap = null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 4;

		if (imgCursor.getCount() > 0) {
			while (!imgCursor.isAfterLast()) {
				// Column 1 becomes thumb and column 0 becomes image, following the constructor
				// order (thumb, image).
				arrayImmagini[i] = new PercorsoImages(
						imgCursor.getString(1), imgCursor
								.getString(0));

				i++;

				imgCursor.moveToNext();
			}

			// Only the first image's thumbnail is decoded, from a path appended to
			// DLProp.getExternalPath(); inSampleSize 4 decodes a quarter of width and height, so a
			// 1200x800 file becomes 300x200.
			thumbBitmap = BitmapFactory.decodeFile(DLProp
					.getExternalPath() + arrayImmagini[0].thumb, options);

			LogUtil.d(this, "Immagine " + arrayImmagini[0].thumb);

		} else {
			// With no image rows, the app icon is the fallback header image.
			thumbBitmap = BitmapFactory.decodeResource(
					this.getResources(), R.drawable.icon);
		}

		imgCursor.close();

		// recupero contenuti extra
		Cursor extraContentsCursor = DLProp.getDbQueryManager()
				.getContenutoExtra(percorso.getId());

		PercorsoExtraContents[] arrayExtraContents = new PercorsoExtraContents[extraContentsCursor
				.getCount()];
		extraContentsCursor.moveToFirst();

		i = 0;

		if (extraContentsCursor.getCount() > 0) {
			while (!extraContentsCursor.isAfterLast()) {
				// Column 0 is the section title and column 1 its HTML body.
				arrayExtraContents[i] = new PercorsoExtraContents(
						extraContentsCursor.getString(0),
						extraContentsCursor.getString(1));

				i++;

				extraContentsCursor.moveToNext();
			}

		}

		extraContentsCursor.close();

		// recupero PDI
		Cursor pdiCursor = DLProp.getDbQueryManager().getPDIPercorso(
				percorso.getId());

		pdiCursor.moveToFirst();

		ArrayList<Integer> arrayPDI = new ArrayList<Integer>();

		i = 0;

		if (pdiCursor.getCount() > 0) {
			while (!pdiCursor.isAfterLast()) {
				// Only column 1 of each point row is kept; the list size becomes the count on the
				// points button.
				arrayPDI.add(pdiCursor.getInt(1));

				i++;

				pdiCursor.moveToNext();
			}

			LogUtil.d(this, "PDI " + arrayPDI.toString());

		}

		pdiCursor.close();

		final ScrollView scrollView = (ScrollView) findViewById(R.id.percorso_scroll_view);

		AspectRatioImageView immagine = (AspectRatioImageView) findViewById(R.id.percorso_image);

		TextView titolo = (TextView) findViewById(R.id.percorso_txt_title);
		TextView descrizione = (TextView) findViewById(R.id.percorso_txt_description);

		LinearLayout layoutExtraContents = (LinearLayout) findViewById(R.id.percorso_extra_contents);

		Button[] extraContentsBtn = null;

		final TextView[] extraContentsTxt;

		// One LayoutParams instance is shared by every generated button and text view, so all get
		// full width and the same margins from dimension resources.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		layoutParams.setMargins(getResources().getDimensionPixelSize(
				R.dimen.text_margin_leftright), getResources()
				.getDimensionPixelSize(R.dimen.text_margin_topbottom),
				getResources().getDimensionPixelSize(
						R.dimen.text_margin_leftright), getResources()
						.getDimensionPixelSize(R.dimen.text_margin_topbottom));

		LogUtil.d(this, "<" + arrayExtraContents.length + "> Contenuti Extra");
		if (arrayExtraContents.length > 0) {
			extraContentsBtn = new Button[arrayExtraContents.length];

			extraContentsTxt = new TextView[arrayExtraContents.length];

			// One listener serves every section button: the button's tag holds its index, which
			// picks the matching text view. Showing a section scrolls to the bottom of the scroll
			// view; a second click sets GONE so it takes no space.
			OnClickListener extraContentsListener = new OnClickListener() {

				@Override
				public void onClick(View view) {
					int index = (Integer) view.getTag();

					LogUtil.d(this, "onClick index: " + index);

					if (extraContentsTxt[index].getVisibility() != View.VISIBLE) {
						extraContentsTxt[index].setVisibility(View.VISIBLE);

						scrollView.fullScroll(View.FOCUS_DOWN);
					} else {
						extraContentsTxt[index].setVisibility(View.GONE);
					}
				}
			};

			for (i = 0; i < arrayExtraContents.length; i++) {

				extraContentsBtn[i] = new Button(this);

				extraContentsBtn[i]
						.setBackgroundResource(R.drawable.button_shape);
				LogUtil.d(this,
						"Dimensione testo: "
								+ getResources().getDimension(
										R.dimen.percorso_btn_text_size));
				// getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to
				// avoid scaling it again as sp.
				extraContentsBtn[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimension(
								R.dimen.percorso_btn_text_size));

				extraContentsBtn[i].setTextColor(getResources().getColor(
						R.color.list_text_color));

				extraContentsBtn[i].setText(arrayExtraContents[i].titolo);

				extraContentsBtn[i].setLayoutParams(layoutParams);

				extraContentsBtn[i].setGravity(Gravity.LEFT);
				extraContentsBtn[i].setGravity(Gravity.CENTER_VERTICAL);

				extraContentsTxt[i] = new TextView(this);

				extraContentsTxt[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimension(
								R.dimen.percorso_text_size));

				// The body is parsed as HTML, then Linkify.ALL makes web addresses, email
				// addresses, phone numbers and map addresses in it clickable.
				extraContentsTxt[i].setText(Html
						.fromHtml(arrayExtraContents[i].descrizione));

				// Sections start collapsed; only the button listener shows them.
				extraContentsTxt[i].setVisibility(View.GONE);

				extraContentsTxt[i].setLayoutParams(layoutParams);

				Linkify.addLinks(extraContentsTxt[i], Linkify.ALL);

				extraContentsBtn[i].setTag(i);

				extraContentsBtn[i].setOnClickListener(extraContentsListener);

				// Each button is added right before its text, so an opened section appears
				// directly under its title.
				layoutExtraContents.addView(extraContentsBtn[i]);

				layoutExtraContents.addView(extraContentsTxt[i]);

				LogUtil.d(this, "Contenuto Extra: "
						+ arrayExtraContents[i].titolo);
			}

			// The container is made visible here only when at least one section was added.
			layoutExtraContents.setVisibility(View.VISIBLE);
		}

		// inseriamo il bottone che porta alla lista delle PDI del percorso-->
		if (arrayPDI.size() > 0) {

			Button pdiBtn = new Button(this);

			pdiBtn.setBackgroundResource(R.drawable.button_shape);

			pdiBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(R.dimen.percorso_btn_text_size));

			pdiBtn.setTextColor(getResources().getColor(
					R.color.list_text_color));

			// The label ends with the point count, e.g. three points give the string resource
			// followed by " ( 3 )".
			pdiBtn.setText(getResources().getString(
					R.string.text_pdi_percorso)
					+ " ( " + arrayPDI.size() + " )");

			pdiBtn.setLayoutParams(layoutParams);

			pdiBtn.setGravity(Gravity.LEFT);

			pdiBtn.setGravity(Gravity.CENTER_VERTICAL);

			layoutExtraContents.addView(pdiBtn);

			pdiBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent1 = new Intent(PercorsoActivity.this,
							Luoghi2Activity.class);
					String pkg1 = getPackageName();
					// Only the route id goes in the extra, under the package-prefixed key.
					intent1.putExtra(pkg1 + ".pdipercorso", percorso.getId());
					startActivity(intent1);
				}
			});
		}
		// inseriamo il bottone con la lista dei pdi del percorso <--

		immagine.setMaxHeight((int) (DLProp.getScreenSize().x * 0.28));
		immagine.setMinimumHeight((int) (DLProp.getScreenSize().x * 0.28));

		immagine.setProportion(0.56);

		imageLoader = DLProp.getImageLoader();
		DiscCacheAware dca = imageLoader.getDiscCache();

		if (arrayImmagini.length > 0) {
			// The disc cache is keyed by the full image URI; when the file exists it is decoded
			// directly, otherwise the loader starts an asynchronous load.
			Boolean imageExist = dca.get(arrayImmagini[0].image).exists();

			LogUtil.d(this, "File in cache: " + imageExist);

			if (!imageExist) {
				imageLoader.displayImage(arrayImmagini[0].image, immagine,
						displayImageOptions);

				// The thumbnail fills the view while the full image is still loading.
				immagine.setImageBitmap(thumbBitmap);

			} else {
				immagine.setImageBitmap(BitmapFactory.decodeFile(dca.get(
						arrayImmagini[0].image).getPath()));
			}
		}

		else {
			immagine.setImageBitmap(thumbBitmap);
		}

		LogUtil.d(this, "Display: " + DLProp.getScreenSize().x + "/"
				+ (int) (DLProp.getScreenSize().x * 0.28));

		LogUtil.d(this, "Percorso nome: " + percorso.getNome());
		titolo.setText(percorso.getNome());

		// A null, empty or one-character description hides the view.
		if (percorso.getDescrizione() != null
				&& percorso.getDescrizione().length() > 1) {
			descrizione.setText(percorso.getDescrizione());
		} else {
			descrizione.setVisibility(View.GONE);
		}

		NavigationDataSet navSet = null;

		// KML is parsed only when present and non-empty; otherwise navSet stays null, which hides
		// the map button and the gallery button.
		if (percorso.hasKml() && percorso.getKml().length > 0) {
			navSet = ObjectLoader.getKmlSax(percorso.getKml());
		}

		// When Play Services are unavailable the map button is left untouched and the activity is
		// already finishing.
		if (checkPlayServices()) {

			ImageButton btnMap = (ImageButton) findViewById(R.id.percorso_btn_mappa);
			TextView btnMapTxt = (TextView) findViewById(R.id.percorso_btn_mappa_text);

			LogUtil.d(this, "btnMap | kml: " + percorso.hasKml()
					+ " - placemarks: " + percorso.hasGeoreferentiation());

			if (navSet == null) {
				btnMap.setVisibility(View.GONE);
				btnMapTxt.setVisibility(View.GONE);
			} else {
				if (!percorso.hasKml() && !percorso.hasGeoreferentiation()) {
					btnMap.setVisibility(View.GONE);
					btnMapTxt.setVisibility(View.GONE);
				}

				else {
					btnMap.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(PercorsoActivity.this,
									PercorsoMappaActivity.class);

							intent.putExtra("id_percorso", percorso.getId());
							startActivity(intent);
						}
					});
				}
			}
		}

		ImageButton btnGal = (ImageButton) findViewById(R.id.percorso_btn_galleria);
		TextView btnGalTxt = (TextView) findViewById(R.id.percorso_btn_galleria_text);
		// The image query is run again just for its row count and closed right after.
		imgCursor = DLProp.getDbQueryManager()
				.getImgsPercorso(percorso.getId());

		// The gallery button needs at least one image and at least one placemark parsed from the
		// KML.
		if (imgCursor.getCount() == 0 || navSet == null
				|| navSet.getPlacemarks().size() <= 0) {
			btnGal.setVisibility(View.GONE);
			btnGalTxt.setVisibility(View.GONE);
		} else {
			btnGal.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PercorsoActivity.this,
							PercorsoGalleryActivity.class);

					intent.putExtra("id_percorso", percorso.getId());
					startActivity(intent);
				}
			});
		}
		imgCursor.close();

		Button shareBtn = (Button) findViewById(R.id.percorso_btn_share);

		shareBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shares plain text through the system chooser titled with the route name: the
				// subject is the name and the body is an anchor-tag string containing it.
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);

				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
						percorso.getNome());
				sharingIntent
						.putExtra(
								Intent.EXTRA_TEXT,
								"<a href='http://www.trailguide.example'> "
										+ percorso.getNome()
										+ " su TrailGuide </a>");

				Intent i = Intent.createChooser(sharingIntent,
						percorso.getNome());
				startActivity(i);
			}
		});

	}

	/**
	 * Returns true only for SUCCESS; any other status shows a toast, worded by whether the error
	 * is user-recoverable, and finishes the activity.
	 */
	private boolean checkPlayServices() {
		int status = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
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

	/**
	 * One gallery row: a thumbnail path relative to external storage, and the full image URI used
	 * both as disc cache key and as load source.
	 */
	private class PercorsoImages {

		String thumb;
		String image;

		public PercorsoImages(String thumb, String image) {
			super();
			this.thumb = thumb;
			this.image = image;
		}

	}

	/**
	 * One collapsible section: the button title and the HTML body shown under it.
	 */
	private class PercorsoExtraContents {

		String titolo;
		String descrizione;

		public PercorsoExtraContents(String titolo, String descrizione) {
			super();
			this.titolo = titolo;
			this.descrizione = descrizione;
		}

	}
}
