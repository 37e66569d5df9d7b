/*
 * Handles the dialog's positive button: it sends the typed captcha answer with the waiting
 * request, then closes the dialog.
 */
package app.dialog;

import android.content.DialogInterface;

// Слушатель события нажатия кнопки диалога
public class CaptchaSubmitListener implements DialogInterface.OnClickListener {

    public CaptchaSubmitListener(final CaptchaDialogController controller) {
        this.controller = controller;
    }

    public final CaptchaDialogController controller;

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        CaptchaDialogController.submitCaptcha(this.controller);
        dialog.dismiss();
    }
}
