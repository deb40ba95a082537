/*
 * Saves a remote image as a JPEG in one fixed folder on external storage and shows its progress in
 * a single status-bar notification. The constructor sets the folder, a random notification id and
 * one shared builder. download checks for an existing file, then starts a thread that reads the
 * whole body into memory, writes it to disk and calls sendMessage along the way. sendMessage
 * rebuilds the notification from the shared builder, and once progress equals total it turns it
 * into a finished notification that opens the saved file. The thread reads mUrl, mFileName and
 * file from fields when it runs, so each download call replaces what it uses.
 */
package com.evratra.hd.wallpaper.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.evratra.backgrounds.hd.wallpapers.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WallpaperDownloader {
	protected String mFolderPath;
	private Context mContext;
	private NotificationManager mNotificationMan;
    private NotificationCompat.Builder mNotificationBuilder;
	private String mUrl, mFileName;
	private int mId;
    private File file;

    public WallpaperDownloader(Context context) {
    	super();
    	mFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BHD/Images/";
        this.mContext = context;
        // A random id from 0 to 999 keys the notification, so every notify and cancel from this
        // instance targets the same entry.
        this.mId = (int) (Math.random() * 1000);
        this.mNotificationBuilder = new NotificationCompat.Builder(context);
        this.mNotificationMan = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void download(String id, String url) {
    	mUrl = url;
    	// The file name is the id plus .jpg: id 123 gives 123.jpg. The same name fills the
    	// notification texts.
    	mFileName = id + ".jpg";
    	
    	File folder = new File(mFolderPath);
		
		if (!folder.exists()) {
			folder.mkdirs();
		}

		file = new File(mFolderPath + mFileName);
		// An existing file with this name counts as already downloaded, so only a toast is shown
		// and no thread starts.
		if (file.exists()) {
			Toast.makeText(mContext, R.string.text_already_downloaded, Toast.LENGTH_LONG).show();
		} else {
	        // start the async download
	        new Thread(new Runnable() {
	            public void run() {
	            	HttpURLConnection urlConnection = null;
	            	try {
						// Shows an empty progress bar of 0 out of 100 before connecting. Since 0
						// never equals 100, this is not the finished state.
						sendMessage(100, 0);
						try {
				            URL url = new URL(mUrl);
				            urlConnection = (HttpURLConnection) url.openConnection();
				
				            BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
				            ByteArrayOutputStream baos = new ByteArrayOutputStream();
				            
				            // The reported length, -1 when the server gives none, becomes the
				            // progress maximum.
				            int total = urlConnection.getContentLength();
				            byte[] buffer = new byte[8000];

				            int n ; 
				            while((n = in.read(buffer)) != -1) {
				                baos.write(buffer, 0, n);
				                // Updates the notification after every chunk read, up to 8000
				                // bytes each. Completion is shown once the file is written.
				                if (baos.size() != total)
				                    sendMessage(total, baos.size());
					        }
				
				            byte[] bytes = baos.toByteArray();
				            
				            File imageFile = new File(mFolderPath + mFileName);
				            imageFile.createNewFile();
				            try {
				                FileOutputStream fos = new FileOutputStream(imageFile);
				                try {
				                    fos.write(bytes);
				                } finally {
				                    fos.close();
				                }
				                // Passing the byte count as both values makes progress equal
				                // total, which switches sendMessage to the finished notification.
				                sendMessage(bytes.length, bytes.length);
				            } catch(Exception e) {
				            	e.printStackTrace();
				            	// A file that could not be written must not count as downloaded.
				            	imageFile.delete();
				            	mNotificationMan.cancel(mId);
				            }
				         } catch (Exception e) {
				        	 // Any failure while connecting or reading removes the in-progress
				        	 // notification and logs the URL with the message.
				        	 mNotificationMan.cancel(mId);
				        	 Log.e("Hata", "Url:" + mUrl + " Msg:" + e.getMessage());
					 } finally {
				        if(urlConnection != null) {
				            urlConnection.disconnect();
				        }
				    }
					} catch (Exception e) {
						 mNotificationMan.cancel(mId);
	            }
	          }
	        }).start();
        }
    }
    
    public void sendMessage(int total, int progress)  {
    	Notification notification = mNotificationBuilder
                .setSmallIcon(R.drawable.bhd_512)
                .setProgress(total, progress, false)
                .setOngoing(true)
                .setContentTitle(String.format(mContext.getResources().getString(R.string.text_downloading), mFileName))
                .setTicker(String.format(mContext.getResources().getString(R.string.text_downloading), mFileName))
                .build();
        // This branch runs only when progress equals total. It configures the same builder
        // further, so the icon and progress values from the first build carry over. Its content
        // intent opens the saved file in an image viewer.
        if (progress == total) {
        	 Intent intent = new Intent();
             intent.setAction(Intent.ACTION_VIEW);
             intent.setDataAndType(Uri.fromFile(file), "image/*");
             intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	 PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0,intent,0);
        	 notification = mNotificationBuilder
	                .setSmallIcon(R.drawable.bhd_512)
                    .setAutoCancel(true)
	                .setOngoing(false)
	                .setContentText(String.format(mContext.getResources().getString(R.string.text_downloaded), mFileName))
	                .setContentTitle(String.format(mContext.getResources().getString(R.string.text_downloaded), mFileName))
	                .setTicker(String.format(mContext.getResources().getString(R.string.text_downloaded), mFileName))
	                .setContentIntent(pendingIntent)
	                .build();
        }

        // Posting under the same id replaces the earlier notification instead of adding another.
        mNotificationMan.notify(mId, notification);
    }
}
