package it.icontact.android.dolomitilive2.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.ImageView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.WeakHashMap;

/**
 * class responsible to manage and set the Bitmap on an ImageView. The set is
 * not done directly but it is popped out as a separate thread as async task.
 * It also ensure that the same ImageView could not be set by two different
 * AsyncTask
 *
 */
public class DLImageLoader {
  private Context context;
  public DLImageLoader(Context ctx){
	  context = ctx;
  }
  
  /**
   * Weak keys, so an ImageView dropped by its layout is not kept reachable by this map. Each view
   * maps to the last task started for it.
   */
  private final WeakHashMap<ImageView, AsyncTask> assignments =
	        new WeakHashMap<ImageView, AsyncTask>();
	   public void setImageAsync(final ImageView imageView,
	                             final String imageUrl) {
	      AsyncTask oldTask = assignments.get(imageView);
	      // Cancelling the earlier task for the same view stops a slower, older download from
	      // overwriting the newer image. A cancelled AsyncTask skips onPostExecute.
	      if (oldTask != null) oldTask.cancel(true);
	      AsyncTask<String,Integer,Bitmap> newTask =
	         new AsyncTask<String,Integer,Bitmap>() {
	            @Override
	            protected void onPreExecute() {
	            }

	            @Override
	            protected Bitmap doInBackground(String... arg0) {
	               // The options are null, so the bitmap is decoded with default settings.
	               return DLImageLoader.downloadImage(imageUrl,null,context);
	            }
	            @Override
	            protected void onPostExecute(Bitmap result) {
	               if (result != null) imageView.setImageBitmap(result);
	            }
	         };
	         newTask.execute();
	         assignments.put(imageView, newTask);
	   }
	   
	   
	   /**
	    * load image for input URL or from cache if was already loaded
	    * 
	    * @param fileUrl
	    * @param o
	    * @param context
	    * @return the decoded bitmap, or null if it could not be loaded
	    */
	   public static Bitmap downloadImage(String fileUrl, BitmapFactory.Options o, Context context){
		
	        URL myFileUrl =null;          
	        Bitmap bmImg = null;

	        try {
	             myFileUrl= new URL(fileUrl.toString());
	        } catch (MalformedURLException e) {
	             e.printStackTrace();
	             return bmImg;
	        }

	        try {
	        	// The cache file name is the URL-safe Base64 of the URL bytes on one line, so each URL
	        	// maps to one file in private app storage.
	        	String encodedfilename = Base64.encodeToString(fileUrl.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
	        	// utilize directly InputStream if the file (image) already exists
	        	InputStream in=null;
	        	// A file already cached is read from storage. Only a missing file triggers a
	        	// network download.
	        	try {
					in = context.openFileInput(encodedfilename);
				} catch (FileNotFoundException e) {
					//file not found, it will be download and cached
					HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();           
		            conn.setDoInput(true);
		            conn.connect();
		            in = conn.getInputStream();
		            
		            // The response body is copied to the private file in 1 KB chunks. The cached
		            // file is then reopened for decoding, so both paths decode from storage.
		            FileOutputStream fos = context.openFileOutput(encodedfilename, Context.MODE_PRIVATE);
		            byte[] buffer = new byte[1024];
		            int len1 = 0;
		            try {
		                while ((len1 = in.read(buffer)) > 0) {
		                    fos.write(buffer, 0, len1);
		                }
		            } catch (IOException e2) {
		                // A broken download leaves no partial file to be taken for the image later.
		                context.deleteFile(encodedfilename);
		                throw e2;
		            } finally {
		                fos.close();
		                conn.disconnect();
		            }
				}
	        	in.close();
	        	
	        	//decode the stream into a bitmap with options
	        	in = context.openFileInput(encodedfilename);
	        	bmImg = BitmapFactory.decodeStream(in, null, o);
	        	in.close();

	        } catch (IOException e) {
	             // On any I/O failure the error is only printed and null is returned.
	             e.printStackTrace();
	        }    
	      return bmImg;   
	  }
}
