/*
 * When the captcha dialog is cancelled, either through its cancel button or otherwise, this closes
 * it and cancels the API request that asked for the captcha, so no answer is sent for it.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

// Слушатель события отмены диалога
public class CaptchaCancelListener implements DialogInterface.OnCancelListener
{
    public final CaptchaDialogController controller;
    public final AlertDialog dialog;
	 
	 // Конструктор
    public CaptchaCancelListener(final CaptchaDialogController controller, final AlertDialog dialog) {
     
	     this.controller = controller;
        this.dialog = dialog;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // Closes the dialog stored at construction, which is the one this listener is registered
        // on, not necessarily the one passed in.
        this.dialog.dismiss();
        controller.captchaRequest.request.cancel();
    }
}
