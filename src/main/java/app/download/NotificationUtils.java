/*
 * Posts download progress, completion and error notifications through static state that the
 * constructor sets up. Constructing it once gets the system notification manager, registers
 * channel_01 on API 26 and later, and makes the builder. The static methods then reuse that
 * manager, builder and last notification. They fail if called before any instance exists, because
 * the fields are still null then.
 */
package app.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dornemex.videovk.ApplicationActivity;
import com.dornemex.videovk.R;

// Уведомления о загрузке файлов
public class NotificationUtils extends ApplicationActivity
{
	 /**
	  * These fields are static but are assigned in the constructor, so each new instance replaces
	  * them for every caller.
	  */
	 public static NotificationManager notificationManager;
	 public static Notification notification;
	 public NotificationChannel notificationChannel;
	
	 /**
	  * One builder serves every notification. Each call overwrites the settings it touches and
	  * keeps any others from earlier calls.
	  */
	 public static NotificationCompat.Builder notificationBuilder;
	
	 // Конструктор
	 public NotificationUtils()
	 {
		 notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		 // Notification channels exist only from API 26 on, so the channel is registered only
		 // there. NotificationCompat ignores the channel id on older versions, so both branches
		 // build the same way.
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
		     notificationChannel = new NotificationChannel("channel_01", "VK Video", NotificationManager.IMPORTANCE_LOW);
	        notificationChannel.setDescription("Main channel");

	        notificationManager.createNotificationChannel(notificationChannel);
	
	        // The builder must name the same id as the channel created above, or posts on API 26
	        // and later have no channel.
	        notificationBuilder = new NotificationCompat.Builder(context, "channel_01");
	     }
	     else {
	        notificationBuilder = new NotificationCompat.Builder(context, "channel_01");
	     }
	}
	
	 // Загрузка
	 public static void showDownloadProgress(final int notifyID, final String videoName, final int max, final int progress, final boolean complete) {

		 // While complete is false, the notification shows a running download. Once it is true,
		 // the same notifyID is replaced with a finished one.
		 if (!complete) {
				
			 // Уведомляем
			 notificationBuilder.setTicker("");
          notificationBuilder.setContentTitle(context.getResources().getString(R.string.download));
			 notificationBuilder.setContentText("" + videoName);
          
			 notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
			 notificationBuilder.setChannelId("channel_01");
          // indeterminate is false, so the bar shows progress out of max. For example, max 100 and
          // progress 40 shows it 40% full.
          notificationBuilder.setProgress(max, progress, false);

			 notification = notificationBuilder.build();
			 // Flags are set after build, on the built object. Ongoing keeps the notification from
			 // being swiped away while the download runs.
			 notification.flags = Notification.FLAG_ONGOING_EVENT;
			 notification.flags |= Notification.FLAG_AUTO_CANCEL;
		}
		else {
					
			 notificationBuilder.setTicker("");
			 notificationBuilder.setContentTitle(context.getResources().getString(R.string.download_complete));
			 notificationBuilder.setContentText("" + videoName);
    		       
    		       // The completion branch does not call setChannelId again and relies on the
    		       // value already on the shared builder.
    		       notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);

    				notificationBuilder.setProgress(max, progress, false);

    				notification = notificationBuilder.build();
    				// Clearing the flags drops the ongoing state, so the finished notification can
    				// be swiped away.
    				notification.flags = 0;
				}
			
				// Выдача уведомления
				notificationManager.notify(notifyID, notification);
			}
			
			 /**
			  * Shows a failure with the error text as title and the video name as body.
			  */
			 public static void showError(final String videoName, final String error) {

				 // Уведомляем
				 notificationBuilder.setTicker("");
				 notificationBuilder.setContentTitle(error);
				 notificationBuilder.setContentText(videoName);
			    
				 notificationBuilder.setSmallIcon(android.R.drawable.stat_notify_error);
				 notificationBuilder.setChannelId("channel_01");

				 notification = notificationBuilder.build();
				 // A tap dismisses it.
				 notification.flags = Notification.FLAG_AUTO_CANCEL;

				 // The id comes from the video name's hash. A second error for the same name
				 // replaces the first, and this id is separate from the notifyID used for
				 // progress.
				 notificationManager.notify(videoName.hashCode(), notification);
			}
}
