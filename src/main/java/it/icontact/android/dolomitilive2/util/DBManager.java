package it.icontact.android.dolomitilive2.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import it.icontact.android.R;
import it.icontact.android.dolomitilive2.DolomitiActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Keeps the database file up to date: checks that it exists under the external path, downloads
 * new.zip when needed, extracts it into the same folder, then restarts DolomitiActivity.
 */
public class DBManager {
	private Activity launcherActivity;
	private AlertDialog.Builder builder;
	private AlertDialog alert;
	private static final String TAG = "DBManager";

	/**
	 * Controlla se il DB esiste.
	 * 
	 * @return True se esiste altrimenti False
	 */
	
	public boolean checkDb() {
		boolean res;
		String dbName = DLProp.getDatabaseName();
		// The external path must end with a separator, because the name is appended directly.
		File file = new File(DLProp.getExternalPath() + dbName);
		if (!file.exists()) {
			Log.d(TAG, "NO Database");
			res = false;
		} else {
			Log.d(TAG, "OK Database");
			res = true;
		}
		return res;
	}

	/**
	 * Scarica l'ultima versione del database.
	 * 
	 * @param launcherActivity
	 *            L'activity che avvia l'aggiornamento
	 */
	@SuppressLint("NewApi")
	public void updateDb(Activity launcherActivity) {
		// Stored so that extractZip can start a new download when the zip is corrupt.
		this.launcherActivity = launcherActivity;
		String urlToDownload = DLProp.getContextApp().getString(R.string.zip);
		Log.d(TAG, "UpdateDB " + DLProp.getExternalPath() + "new.zip");
		DownloadFile downloadFile = new DownloadFile(launcherActivity);
		// When there is no connection the task is never started and only the error is shown.
		if (Utils.isInternetAvailable(launcherActivity)) {
			downloadFile.execute(urlToDownload);
		} else {
			Log.d(TAG, "Rete non disponibile");
			Utils.showError(launcherActivity,
					DLProp.getContextApp().getResources()
							.getString(R.string.noNetworkAvailable), false);
		}
	}

	/**
	 * Classe per il download dello zip di aggiornamento del database
	 */
	private class DownloadFile extends AsyncTask<String, Integer, Boolean> {

		private ProgressDialog progressBarDownload;
		private Activity activity;

		public DownloadFile() {

		}

		public DownloadFile(Activity activity) {
			this.activity = activity;
			progressBarDownload = new ProgressDialog(activity);
			progressBarDownload.setMessage(DLProp
					.getContextApp().getResources()
					.getString(R.string.downloadNewContents));
			progressBarDownload.setIndeterminate(false);
			progressBarDownload.setMax(100);
			// The dialog cannot be dismissed by the user, so it stays until onPostExecute.
			progressBarDownload.setCancelable(false);
			progressBarDownload.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}

		@Override
		protected void onPreExecute() {
			progressBarDownload.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (progressBarDownload.isShowing()) {
				progressBarDownload.dismiss();
			}
			// On success the unzip task is chained. On failure the Ok button closes the launching
			// activity.
			if (result) {
				UnzipFile uncompress = new UnzipFile(activity);
				uncompress.execute("");
			} else {
				Log.d(TAG, "Impossibile scaricare gli aggiornamenti");
				AlertDialog.Builder alertbox = new AlertDialog.Builder(activity);
				alertbox.setMessage(DLProp
						.getContextApp()
						.getString(R.string.downloadUpdateError));
				alertbox.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								DownloadFile.this.activity.finish();
							}
						});
				alertbox.show();
			}

		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			progressBarDownload.setProgress(progress[0]);
		}

		@Override
		protected Boolean doInBackground(String... sUrl) {
			Boolean result = true;
			String zipName = "new.zip";
			InputStream input = null;
			OutputStream output = null;
			// Verifico se il file zip è già presente (cache etc...)
			File file = new File(DLProp.getExternalPath() + zipName);
			// An existing new.zip is reused without checking, and the result stays true so
			// extraction follows. The zip is removed after extraction, and a failed download
			// leaves none.
			if (file.exists()) {
				Log.d(TAG, zipName + " already exist, skip download");
			} else {
				try {
					Log.d(TAG, "Scarico File " + sUrl[0]);
					URL url = new URL(sUrl[0]);
					URLConnection connection = url.openConnection();
					connection.connect();
					// this will be useful to display download percentage
					// might be -1: server did not report the length
					int fileLength = connection.getContentLength();
					// download the file
					input = new BufferedInputStream(url.openStream());
					output = new FileOutputStream(DLProp.getExternalPath()
							+ zipName);
					byte data[] = new byte[1024];
					long total = 0;
					int count;
					while ((count = input.read(data)) != -1) {
						total += count;
						// publishing the progress....
						publishProgress((int) (total * 100 / fileLength));
						output.write(data, 0, count);
					}
					output.flush();
					output.close();
					input.close();
				} catch (Exception e) {
					Log.d(TAG,
							"Errore durante download/scrittura file nell'archivio "
									+ e);
					result = false;
					(new File(DLProp.getExternalPath() + zipName)).delete();
				} finally {
					try {
						if (output != null) output.close();
						if (input != null) input.close();
					} catch (IOException e) {
					}
				}
			}
			return result;
		}
	}

	/**
	 * Classe per l'estrazione del file zip e sovrascrivere i dati contenuti
	 * nell'attuale DB
	 * 
	 * 
	 */
	private class UnzipFile extends AsyncTask<String, Integer, String> {

		private ProgressDialog progressBarZip;
		private Activity activity;

		public UnzipFile() {

		}

		public UnzipFile(Activity activity) {
			this.activity = activity;
			Log.d(TAG, activity == null ? "NULL" : "NO NULL");
			progressBarZip = new ProgressDialog(activity);
			progressBarZip.setMessage(DLProp.getContextApp()
					.getResources().getString(R.string.updateContents));
			progressBarZip.setIndeterminate(false);
			progressBarZip.setMax(100);
			progressBarZip.setCancelable(false);
			progressBarZip.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}

		@Override
		protected void onPreExecute() {
			progressBarZip.show();
		}

		@Override
		protected void onPostExecute(String result) {
			if (progressBarZip.isShowing()) {
				progressBarZip.dismiss();
			}
		}

		@Override
		protected String doInBackground(String... sUrl) {

			String zipName = "new.zip";
			try {
				Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

				String zipFile = DLProp.getExternalPath() + zipName;
				extractZip(progressBarZip, zipFile);

				// Cancello lo zip dopo averlo decompresso
				(new File(zipFile)).delete();

				Log.d(TAG, "Finito, Ora controllo se c'e tutto");
				// DolomitiActivity is started and this activity finished whether or not the
				// database file turned up.
				if (!checkDb()) {
					Utils.showError(activity, "Nessun Database", true);
				}
				Log.d(TAG, "Start intent ---> Dolomiti activity");
				Intent dolomitiIntent = new Intent(activity,
						DolomitiActivity.class);
				dolomitiIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(dolomitiIntent);
				activity.finish();

			} catch (Exception e) {
				Log.e(TAG,
						"Errore durante la scrittura del file nell'archivio", e);
				// The app is not started again. The zip goes, so the next update downloads it
				// afresh. An error is shown only if no database file exists, so an earlier
				// database stays in use without a message.
				(new File(DLProp.getExternalPath() + zipName)).delete();
				if (!checkDb()) {
					Utils.showError(activity,
							"Errore durante la scrittura del file nell'archivio", true);
				}

			}
			return null;
		}
	}
	

	/**
	 * Estrae il file Zip. A read or write error stops the extraction with a RuntimeException.
	 * 
	 * @param progressBarZip
	 *            La progressbar dell'operazione
	 * @param zipFile
	 *            Il nome del file zip
	 */
	public void extractZip(ProgressDialog progressBarZip, String zipFile) {

		String path = DLProp.getExternalPath();
		try {
			ZipFile zipfile = null;
			try {
				// The ZipFile is kept only for its entry count, which the progress bar uses.
				// Entries are read through the ZipInputStream.
				zipfile = new ZipFile(zipFile);
			} catch (ZipException ze) {
				// Zip corrotto: lo elimino e lo riscarico
				Boolean deleted = (new File(zipFile)).delete();
				Log.d(TAG
						, "Zip file corrotto, scarico di nuovo, elimino il vecchio "
										+ deleted, ze);
				// The new download starts on the main thread; this extraction ends here.
				launcherActivity.runOnUiThread(new Runnable() {
					public void run() {
						updateDb(launcherActivity);
					}
				});
				throw ze;
			}
			FileInputStream fis = new FileInputStream(zipFile);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
			ZipEntry ze = null;
			int count = 0;
			while ((ze = zis.getNextEntry()) != null) {
				File entryFile = new File(path + ze.getName());
				// Canonical paths resolve ".." and links, so an entry named "../x" lands outside
				// the folder and is skipped instead of written.
				if (!isInsideFolder(path, entryFile)) {
					Log.d(TAG, "Voce zip fuori dalla cartella, ignorata: "
							+ ze.getName());
					continue;
				}
				// A file entry creates its folders too, since a zip need not list them as entries.
				if (!ze.isDirectory()) {
					entryFile.getParentFile().mkdirs();
					byte[] buffer = new byte[1024];
					FileOutputStream fout = new FileOutputStream(entryFile);
					BufferedOutputStream bufferOut = new BufferedOutputStream(fout,
							buffer.length);
					int size;
					while ((size = zis.read(buffer, 0, buffer.length)) != -1) {
						bufferOut.write(buffer, 0, size);
					}
					bufferOut.flush();
					bufferOut.close();
				} else {
					entryFile.mkdirs();
				}
				// count grows after use and skipped entries never reach this line. With 20 entries
				// the bar shows 0, 5, ... 95, never 100.
				progressBarZip.setProgress(count++ * 100 / zipfile.size());
			}
			zis.close();
			fis.close();
			zipfile.close();
			(new File(zipFile)).delete();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Verifica che il file si trovi all'interno della cartella indicata
	 */
	private static boolean isInsideFolder(String base, File target)
			throws IOException {
		String basePath = new File(base).getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// The separator is appended so that a sibling such as "/sd/app2" is not taken as inside
		// "/sd/app". The base folder itself also counts as inside.
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}

}
