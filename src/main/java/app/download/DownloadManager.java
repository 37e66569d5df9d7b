package app.download;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.dornemex.videovk.ApplicationActivity;
import com.dornemex.videovk.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

// Менеджер загрузки
public class DownloadManager extends Thread
{
	 // Очередь загрузок
	 public static int maxConcurrent = 5;
	 /**
	  * True while the worker thread runs, so later addDownload calls only queue items and start no
	  * second worker.
	  */
	 public static boolean downloading;

    /**
     * Holds at most maxConcurrent entries, because the worker starts a download only while fewer
     * are active.
     */
    public static List<Map<String, Object>> activeDownloads = new CopyOnWriteArrayList<Map<String, Object>>();

	 public static ArrayList<URL> pendingUrls = new ArrayList<URL>();
	 /**
	  * Kept index-aligned with pendingUrls. The lists are always added to and removed from at
	  * index 0 together.
	  */
	 public static ArrayList<String> pendingNames = new ArrayList<String>(), pendingPlatforms = new ArrayList<String>(), pendingIds = new ArrayList<String>();
   	 public static ArrayList<Map<String, Object>> downloadList = new ArrayList<Map<String, Object>>();
	 /**
	  * Every download added, kept after it leaves downloadList, so a finished one can be saved by name.
	  */
	 public static ArrayList<Map<String, Object>> savedDownloads = new ArrayList<Map<String, Object>>();

	 
    // Показ диалога о рейтинге
	 public static void showRateDialog() {
			
         final AlertDialog.Builder builder = new AlertDialog.Builder(ApplicationActivity.context);
			
			String dlgMsg = ApplicationActivity.context.getString(R.string.rate_message);
			builder.setMessage(dlgMsg);
			
			// Лисенер кнопки
			DialogInterface.OnClickListener rateListener = new DialogInterface.OnClickListener()
  		  	{
  		  	    public void onClick(DialogInterface dialog, int which)
  				{
  				    try
  				    {
			         	     // ActivityNotFoundException is caught, so with no app to open this
			         	     // link the "rate" flag is still saved.
			         	     Uri uri = Uri.parse("market://details?id=com.example.videoapp");
  				    	  
			      		  Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			      		  ApplicationActivity.activity.startActivity(intent);
  				     } 
					  catch (ActivityNotFoundException anfe)
  					{
  			      	 	anfe.printStackTrace();
  				    }

  					 // Saving "rate" stops the dialog from showing again. The "later" button saves
  					 // nothing, so the dialog can return at a later fifth download.
  					 SharedPreferences.Editor ed = ApplicationActivity.preferences.edit();
						 ed.putBoolean("rate", true);
  					 ed.apply();
  				}
  		  	};
				
			builder.setPositiveButton(ApplicationActivity.context.getString(R.string.ok), rateListener);
				
			// Лисенер кнопки
			DialogInterface.OnClickListener nextListener = new DialogInterface.OnClickListener()
        		{
         		public void onClick(DialogInterface dialog, int which)
  					{
					   SharedPreferences.Editor ed = ApplicationActivity.preferences.edit();
					   ed.putBoolean("rate", true);
					   ed.apply();
  					}
  		  	};
  		  			  		
			builder.setNegativeButton(ApplicationActivity.context.getString(R.string.no_exit), nextListener);
			
			// Лисенер кнопки
			DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener()
  		  	{
         		public void onClick(DialogInterface dialog, int which)
  				{
  				}
  		  	};
  		  			  		
			// Установка текста кнопки
			builder.setNeutralButton(ApplicationActivity.context.getString(R.string.later), noListener);
			
			
		  	builder.show();
	}
	 
	// Счетчик удачных загрузок
    public final void countSuccessfulDownload() {
      
		  // Показ диалога об оценке
		  int count = 0;

	     // Если ключ существует
        if (ApplicationActivity.preferences.contains("count_success_download")) 
		  {
			  // If the key is missing, count stays 0 and 0 is saved, so the counting starts from
			  // the second call. Example: stored 4 gives 5, which triggers the dialog.
			  count = ApplicationActivity.preferences.getInt("count_success_download", 1);
			  count++;
			  
			  Log.i("Rate", "" + count);
			  
			  if (count % 5 == 0) {
			  
       	  // Если юзер ранее не ответил на диалог
           if (!ApplicationActivity.preferences.contains("rate")) 
			  {
				   // Called from the download worker thread, so the dialog is posted to
				   // mainHandler.
				   mainHandler.post(
				   new Runnable() {
				  	   public void run() {
				  		   showRateDialog();
				  	   }
			     	});
		     	}
		  	}
		}
		  			  		
		// Сохранем ключ
		SharedPreferences.Editor ed = ApplicationActivity.preferences.edit();
    	ed.putInt("count_success_download", count);
		ed.apply();
    }
 
	 public static Handler mainHandler = new Handler();
	 
	 public Map<String, Object> currentDownload = new HashMap<String, Object>();
	 
	 public void addDownload(final URL url, final String name, final String platform, final String uuid) {
	 	synchronized (DownloadManager.class) {
    	// Адрес в очередь на загрузку
    	 	pendingUrls.add(url);
    	 	pendingNames.add(name);
    	 	pendingPlatforms.add(platform);
    	 	pendingIds.add(uuid);

		 	// A new map is made for each call, so entries already in downloadList are not changed.
		 	currentDownload = new HashMap<String, Object>();
        currentDownload.put("name", "" + name);
        currentDownload.put("url", "" + url);
        currentDownload.put("uuid", uuid);
        
    	  	downloadList.add(currentDownload);
    	  	savedDownloads.add(new HashMap<String, Object>(currentDownload));

        if (!downloading) {

		  	downloading = true;
		  
        new Thread(
		  	new Runnable() {
        	 	public void run() {
				  	   	
			// Checks once a second. Each pass starts at most one queued download.
			while (!Thread.currentThread().isInterrupted()) {

       		try {
			  	 	Thread.sleep(1000);
        
			 // В листе одновременных загрузок есть место
     	    if ((activeDownloads.size() < maxConcurrent) && (!pendingUrls.isEmpty())) {
         	 
			 // Флаг новой загрузки
          boolean newDownload = true;

            // Берем лист 
              for (Map activeDownload : activeDownloads) {
				  
       	     	   // Compares URL objects. A URL already active is not started again, but it is
       	     	   // still removed from the queue.
       	     	   if (activeDownload.get("url").equals(pendingUrls.get(0)))
     		           newDownload = false;
     	     	}
				  
	     	 // Если новая загрузка
      	  if (newDownload) {
				  
            	 // Создаем загрузчик
                FileDownloader downloader = new FileDownloader();
				 
        	  	   // Each queued item is started with the platform and uuid of its own addDownload call.
        	  	   downloader.startDownload(pendingUrls.get(0), pendingNames.get(0), pendingPlatforms.get(0), pendingIds.get(0));
					  
              Map downloader1 = new HashMap();
				
              downloader1.put("url", pendingUrls.get(0));
              downloader1.put("uuid", pendingIds.get(0));
              downloader1.put("name", pendingNames.get(0));
              downloader1.put("ThreadID", downloader.getId());
					  
    	  			    // Создаем запись из очереди одновременных загрузок
             activeDownloads.add(downloader1);
					  
      	 }
				  
    		  // Удаляемиз ожидаемых
     	  pendingUrls.remove(0);
          pendingNames.remove(0);
          pendingPlatforms.remove(0);
          pendingIds.remove(0);					  
		}
				  
		  // Если нет активных загрузок. The check and the stop hold the lock that addDownload takes, so
		  // an item queued meanwhile keeps the worker running.
       synchronized (DownloadManager.class) {
       if (activeDownloads.isEmpty() && pendingUrls.isEmpty()) {
				  
		  	 downloading = false;
			  	    
    	  	 currentDownload.clear();
			 
			 downloadList.clear();
    	  	 	
			 // Счетчик загрузок
       	 countSuccessfulDownload();
     	 	 	Log.i("App", "Downloads complete!");

		   	 // Sets the interrupt flag so the while condition ends the loop after this pass.
		   	 // It comes after the count, whose preferences write may clear the flag.
		   	 Thread.currentThread().interrupt();
    	  }
       }
				  
   	  } 
     	  catch (InterruptedException e) {
           e.printStackTrace();
      }
	}
	}
 	}).start();  
 	}
	 	}
	}
}
