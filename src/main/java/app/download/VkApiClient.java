/*
 * Sends VK API calls as POST requests on a new background thread and hands each reply to the main
 * thread through mainHandler. Error replies show a toast, and error 14 also opens a captcha dialog
 * that resends the same request. Other replies go to VideoLoader.parseResponse with the caller's
 * type and extras. The build methods produce the map that sendRequest reads: "url" holds the
 * method endpoint, and "parameters" holds the form body with apiVersion and accessToken appended.
 * Network state is checked first, and with no connection only a toast appears.
 */
package app.download;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import app.dialog.CaptchaCancelListener;
import app.dialog.CaptchaDialogController;
import app.dialog.CaptchaEditorActionListener;
import app.dialog.CaptchaFocusListener;
import app.dialog.CaptchaSubmitListener;
import app.sdk.core.api.ApiError;
import app.sdk.core.api.ApiRequest;

import com.dornemex.videovk.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

// Клиент API ВК
public class VkApiClient
{
	 // Ответ сервера
    public String responseBody;
    
	 // Типы запросов
	 public enum RequestType {

		 /**
		  * The type is only passed along, to the captcha retry and to VideoLoader.parseResponse,
		  * and into the completion log. Nothing in this class branches on it.
		  */
		 SEARCH_VIDEO_REQUEST,
		 NEWS_REQUEST,
		 NEWS_VIDEO_REQUEST,
		 WALL_REQUEST,
		 WALL_VIDEO_REQUEST,
		 MY_VIDEO_REQUEST,
		 CONVERSATIONS_REQUEST,
		 MESSAGES_VIDEO_REQUEST,
		 GROUPS_REQUEST,
		 GROUP_VIDEO_REQUEST,
		 GROUP_ALBUMS_REQUEST,
		 GROUP_ALBUMS_VIDEO_REQUEST,
		 FRIENDS_REQUEST,
		 FRIEND_VIDEO_REQUEST,
		 FRIEND_ALBUMS_REQUEST,
		 FRIEND_ALBUMS_VIDEO_REQUEST,
		 STORIES_REQUEST,
		 STORIES_VIDEO_REQUEST,
		 ALBUMS_REQUEST,
		 ALBUMS_VIDEO_REQUEST,
		 FAVE_REQUEST,
		 ADD_REQUEST,
		 FAVE_ADD_REQUEST,
		 FAVE_REMOVE_REQUEST,
		 DELETE_VIDEO,
		 M3U8,
		 USERS_REQUEST,
		 LOGOUT
	 }

	 // Версия API ВК
	 public static String apiVersion = "5.92";
	 
	 // Данные авторизации
	 public static String currentUserId;
	 /**
	  * Appended as-is to every parameters string built below. A null token becomes the text "null"
	  * in the body.
	  */
	 public static String accessToken;

    public static String firstNameKey = "USER_FIRST_NAME";
    public static String lastNameKey  = "USER_LAST_NAME";

   /**
    * A no-argument Handler binds to the Looper of the thread that first loads this class. That
    * thread must have one, and the toasts and captcha dialog posted here run on it.
    */
   public static Handler mainHandler = new Handler();

   /**
    * Captured once, when the class initialises. verifyHost keeps using that verifier even if the
    * default is changed later.
    */
   private static final HostnameVerifier systemHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

	 	 // Метод отправки запроса серверу
    public void sendRequest(final Map<String, String> map, final RequestType type, final Context context, final Map extras) {
      
	     // Токен доступа в лог не пишем
	     Log.i("App", "" + (map != null ? map.get("url") : null));

        // Получаем менеджер сети
        boolean isOnline = false;
        // A null context leaves the manager null, so the request counts as offline.
        final ConnectivityManager connectivityManager = context != null ? (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE) : null;

        if (connectivityManager != null) {
       	// Получаем информацию о сети
           final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
           // Counts as online only if there is an active network and it reports connected. A
           // network that exists but is still connecting counts as offline.
           if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
           	// В сети
            isOnline = true;
           }
        }

        if (isOnline) {
			  
                // Создаем тред
				 new Thread(	
		  		new Runnable() {
        	 		// This loop does the network work off the calling thread. Only the result
        	 		// handling is posted back through mainHandler.
        	 		public void run() {
				  	   	
						// Both a successful and a failed attempt interrupt this thread, so the loop
						// runs once. A failure shows the connection message.
						while (!Thread.currentThread().isInterrupted()) {

		  			try {
		        
        		// The cast requires an https URL. Any other scheme throws here and ends in the
        		// catch below, which shows the connection message.
        		HttpsURLConnection connection = (HttpsURLConnection) new URL(map.get("url")).openConnection();

              // Читаем вебстраницу
              connection.setRequestMethod("POST");
              // Output is enabled so the parameters can be written as the request body.
              connection.setDoOutput(true);
              connection.setDoInput(true);

              // Таймаут соединения
              connection.setReadTimeout(50000);

              // Пишем запрос
              OutputStreamWriter outputStreamWriter = new OutputStreamWriter(connection.getOutputStream());
              // With no "parameters" key, the POST goes out with an empty body.
              if (map.containsKey("parameters")) {
				  
        	  		// The body is written as built, for example
        	  		// "&owner_id=…&count=50&extended=1&v=5.92&access_token=…" for
        	  		// buildAlbumsRequest with the default version.
        	  		outputStreamWriter.write(map.get("parameters"));
        	  		outputStreamWriter.flush();
      	  }

				 // getInputStream throws for HTTP error statuses, so those replies end in the
				 // catch instead of being parsed.
				 InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                 // Stored in the instance field, which the runnable posted below reads when it
                 // runs on the main thread.
                 responseBody = readStream(inputStream);

                 outputStreamWriter.close();
                 // readStream has already closed this stream, so this is a second close.
                 inputStream.close();

                 mainHandler.post(new Runnable() {
                 	public void run() {

                 	// Если ошибка
    	         	if (responseBody.contains("error_code")) {
                    	// Обрабатываем код ошибки
						try {
						// Invalid JSON, or an error object missing error_msg or error_code, lands
						// in the JSONException handler and shows nothing.
						JSONObject responseObj = new JSONObject(responseBody);

          			if (responseObj.has("error")) {

                      String errorMessage = responseObj.getJSONObject("error").getString("error_msg");

                      Log.i("App", "Error: " + errorMessage);

                      Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                      // Error 14 asks for a captcha. The new ApiRequest wraps the same map, type,
                      // context and extras, so the captcha answer resends this exact call.
                      if (responseObj.getJSONObject("error").getInt("error_code") == 14) {
                          showCaptchaDialog(context, responseObj.getJSONObject("error"), new ApiRequest(map, type, context, extras));
                      }
                  }
						} catch (JSONException e) {
				     // json is invalid
	         			 e.printStackTrace();
					}
               }
         			else {
					   // Successful bodies are passed on with the request type and the caller's
					   // extras.
					   VideoLoader.parseResponse(responseBody, type, extras);
					}
				}});
					   
 					// Sets the interrupt flag so the while condition ends after this single pass.
 					Thread.currentThread().interrupt();
				 
					Log.i("App", "Complete: " + type);
            }
            catch (Exception e) {
                // The URL is logged, but the access token is not, because it travels in the
                // parameters string.
                System.err.println("context: " + context);
                System.err.println("url: " + (map != null ? map.get("url") : null));
                System.err.println("request: " + responseBody);

 					 Log.e("Error:", "" + context);
 					 Log.e("Error:", "" + (map != null ? map.get("url") : null));
 					 Log.e("Error:", "" + responseBody);
 					 e.printStackTrace();
 					 // Runs on the worker thread, so the toast is posted to the handler's thread.
 					 mainHandler.post(() -> Toast.makeText(context, context.getString(R.string.check_connection), Toast.LENGTH_LONG).show());
 					 Thread.currentThread().interrupt();
           }
				}
			}
		}).start();
      }
        else {
		
		// Сообщение о проверке сети
		mainHandler.post(new Runnable() {
			 // The offline message is posted too, so it runs on the handler's thread whatever
			 // thread called sendRequest.
			 public void run() { Toast.makeText(context, context.getString(R.string.check_connection), Toast.LENGTH_LONG).show(); }
		});
		Thread.currentThread().interrupt();
      }
 }

    /**
     * The captcha the API asked for (error 14): its image, and a field whose answer sends the same
     * request again with captcha_sid and captcha_key.
     */
    public static void showCaptchaDialog(Context context, JSONObject error, ApiRequest request) throws JSONException {
        // getString throws JSONException if captcha_sid or captcha_img is missing, before any view
        // is made. sendRequest's handler catches it.
        ApiError captcha = new ApiError();
        captcha.captchaSid = error.getString("captcha_sid");
        captcha.captchaImageUrl = error.getString("captcha_img");
        captcha.request = request;
        CaptchaDialogController controller = new CaptchaDialogController(captcha);
        // Inflated with no parent, because the AlertDialog takes ownership of the view through
        // setView.
        View view = LayoutInflater.from(context).inflate(R.layout.captcha_dialog, null);
        controller.progressBar = view.findViewById(R.id.captcha_progress);
        controller.captchaImage = view.findViewById(R.id.captcha_image);
        controller.captchaInput = view.findViewById(R.id.captcha_input);
        // Density is the display's scale factor, for example 2.0 on an xhdpi screen, and is passed
        // to the image request.
        controller.imageScale = context.getResources().getDisplayMetrics().density;
        AlertDialog dialog = new AlertDialog.Builder(context).setView(view)
                .setPositiveButton(R.string.ok, new CaptchaSubmitListener(controller))
                .setNegativeButton(R.string.cancel, (d, which) -> d.cancel()).create();
        dialog.setOnCancelListener(new CaptchaCancelListener(controller, dialog));
        controller.captchaInput.setOnEditorActionListener(new CaptchaEditorActionListener(controller, dialog));
        // The controller argument is not kept by this listener. Focus only changes the dialog's
        // soft input mode.
        controller.captchaInput.setOnFocusChangeListener(new CaptchaFocusListener(controller, dialog));
        dialog.show();
        // The load starts after show and after every controller field is set, since its callbacks
        // write to the image and progress views.
        controller.loadCaptchaImage();
    }

	 // Проверка имени хоста
    public static boolean verifyHost(final String hostName, final SSLSession sslSession) {
        // Delegates to the default verifier captured above, which matches the host name against
        // the session's certificate.
        return systemHostnameVerifier.verify(hostName, sslSession);
    }
		
	 // Чтение потока
    public String readStream(final InputStream inputStream) throws IOException {
        final StringBuilder stringBuilder = new StringBuilder();
        // Decodes with the platform default charset, using a 1000-character buffer.
        final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream), 1000);
        while (true) {
            final String line = bufferedReader.readLine();
            if (line == null) {
                break;
            }
            // readLine drops line endings, so the lines are joined with no separator. A body such
            // as "{\n}" becomes "{}".
            stringBuilder.append(line);
        }
        // The caller's stream is closed here before the text is returned.
        inputStream.close();
        return stringBuilder.toString();
    }

    public Map<String, String> buildAlbumsRequest(final String ownerId) {
        // Собираем параметры запроса
		  final HashMap<String, String> hashMap = new HashMap<String, String>();
        // The trailing "?" on the URL is not needed, because the parameters go in the POST body.
        hashMap.put("url", "https://api.vk.com/method/video.getAlbums?");
		  final StringBuilder sb = new StringBuilder();
		  sb.append("&owner_id=");
		  sb.append(ownerId);
		  // The album page size is fixed at 50, and extended=1 is sent with every album request.
		  sb.append("&count=50&extended=1");
		  sb.append("&v=");
		  sb.append(VkApiClient.apiVersion);
		  sb.append("&access_token=");
		  sb.append(VkApiClient.accessToken);
		  // Устанавливаем параметры
		  hashMap.put("parameters", sb.toString());
		  return hashMap;
	 }
	

	 // Метод запроса видео
    public Map<String, String> buildVideosRequest(final String ownerId, final int albumId, final int offset) {
        // Собираем параметры запроса
		  final HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("url", "https://api.vk.com/method/video.get?");
		  final StringBuilder sb = new StringBuilder();
		  sb.append("&owner_id=");
		  sb.append(ownerId);
		  sb.append("&album_id=");
		  // The page size comes from VideoLoader.pageSize.
		  sb.append(albumId);
		  sb.append("&count=");
		  // Uses the same page size as buildVideoPageRequest, so offsets step by
		  // VideoLoader.pageSize. For example, a page size of 20 makes the third page offset 40.
		  sb.append(VideoLoader.pageSize);
		  sb.append("&offset=");
		  // The offset is appended as given, with no check. A negative or oversized value goes
		  // straight to the server.
		  sb.append(offset);
		  sb.append("&v=");
		  sb.append(VkApiClient.apiVersion);
		  sb.append("&access_token=");
		  sb.append(VkApiClient.accessToken);
		  // Устанавливаем параметры
		  hashMap.put("parameters", sb.toString());
		  return hashMap;
    }

    /**
     * Same as buildVideosRequest, but with no album_id, so all of the owner's videos are paged by
     * offset.
     */
    public Map<String, String> buildVideoPageRequest(final String ownerId, final int offset) {
        // Собираем параметры запроса
		  final HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("url", "https://api.vk.com/method/video.get?");
		  final StringBuilder sb = new StringBuilder();
		  sb.append("&owner_id=");
		  sb.append(ownerId);
		  sb.append("&count=");
		  sb.append(VideoLoader.pageSize);
		  sb.append("&offset=");
		  sb.append(offset);
		  sb.append("&v=");
		  sb.append(VkApiClient.apiVersion);
		  sb.append("&access_token=");
		  sb.append(VkApiClient.accessToken);
		  // Устанавливаем параметры
		  hashMap.put("parameters", sb.toString());
		  return hashMap;
    }
    
	 // Метод запроса друзей
    public Map<String, String> buildFriendsRequest() {
        // Собираем параметры запроса
		  final HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("url", "https://api.vk.com/method/friends.get?");
        final StringBuilder sb = new StringBuilder();
		  // Requests domain and photo_100 for each friend, sorted by name. No owner is named here,
		  // unlike the album and video builders.
		  sb.append("&fields=domain,photo_100&order=name&v=");
		  sb.append(VkApiClient.apiVersion);
		  sb.append("&access_token=");
		  sb.append(VkApiClient.accessToken);
		  // Устанавливаем параметры
		  hashMap.put("parameters", sb.toString());
		  return hashMap;
    }
}
