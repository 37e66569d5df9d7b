/*
 * Holds the state of one captcha dialog and acts on it: the error that carries the captcha id,
 * image URL and request to resend, plus the views and scale that showCaptchaDialog fills in before
 * any call. loadCaptchaImage fetches the picture on the shared executor and swaps the spinner for
 * it. submitCaptcha puts the typed answer into the waiting request's parameters and sends that
 * request again.
 */
package app.dialog;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.sdk.core.api.ApiError;
import app.sdk.core.api.RequestParameters;
import app.sdk.core.api.http.ImageRequest;
import app.sdk.core.api.http.ImageRequestCallback;
import app.sdk.core.api.http.Operation;
import app.sdk.core.api.http.OperationExecutor;
import app.sdk.core.api.http.OperationRunnable;

import java.util.LinkedHashMap;

public class CaptchaDialogController
{
	/**
	 * Views set from the inflated layout in showCaptchaDialog. They must be assigned before
	 * loadCaptchaImage or submitCaptcha runs, since both dereference them without checks.
	 */
	public ProgressBar progressBar;
    public ImageView captchaImage;
    public EditText captchaInput;
    /**
     * Screen density from showCaptchaDialog, passed on as the image request's scale.
     */
    public float imageScale;
    public final ApiError captchaRequest;
    
	// Конструктор класса
    public CaptchaDialogController(final ApiError captchaRequest) {
     
	     this.captchaRequest = captchaRequest;
    }
    
	// Отправка ответа
    public static void submitCaptcha(final CaptchaDialogController controller) {
        // Static and given the controller, so the listeners can call it with the controller they
        // hold.
        final ApiError captchaRequest = controller.captchaRequest;
        // Получаем ответ
        String captchaKey;
        // A null text becomes an empty key, so the request is still resent and the server decides.
        if (controller.captchaInput.getText() != null) {
            captchaKey = controller.captchaInput.getText().toString();
        }
        else {
            captchaKey = "";
        }
        // Концентрируем данные в мапе
        final LinkedHashMap<String, Object> parameters = new RequestParameters();
        // Map.putAll below replaces existing keys, so a second attempt overwrites the earlier
        // captcha_sid and captcha_key rather than adding to them.
        parameters.put("captcha_sid", captchaRequest.captchaSid);
        parameters.put("captcha_key", captchaKey);
        // Добавляем данные
        captchaRequest.request.parameters.putAll(parameters);
		  // Отсылаем запрос
        captchaRequest.request.send();
    }
    
	 // Загрузка картинки капчи
    public final void loadCaptchaImage() {
       
		  // Создаем запрос
        final ImageRequest requestImage = new ImageRequest(this.captchaRequest.captchaImageUrl);
        requestImage.scale = this.imageScale;
        // Создаем слушатель принятия ответа
        final ImageRequest.ResultListener listener = new ImageRequest.ResultListener() {
            // Слушатель удачной загрузки
            @Override
            public void onComplete(final Operation operation, final Object result) {
                // The result is cast to Bitmap, so the request must deliver a decoded image.
                CaptchaDialogController.this.captchaImage.setImageBitmap((Bitmap)result);
                // The image replaces the spinner.
                CaptchaDialogController.this.captchaImage.setVisibility(View.VISIBLE);
                CaptchaDialogController.this.progressBar.setVisibility(View.GONE);
            } 
            // Слушатель ошибки: повторяем загрузку
            @Override
            public void onError(final Operation operation, final ApiError error) {
                // A failed load starts the whole load again through this same method, with a new
                // request.
                CaptchaDialogController.this.loadCaptchaImage();
            }
        };
        // The callback wraps both the request and the listener, and it must be set before the
        // request runs.
        requestImage.callback = new ImageRequestCallback(requestImage, listener);
        // Runs on the shared executor, so this method returns before the image arrives.
        OperationExecutor.executor.execute(new OperationRunnable(requestImage));
    }
}
