/*
 * Lets the keyboard's send action submit the captcha answer and close the dialog, just as the
 * positive button does.
 */
package app.dialog;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

// Отправка ответа по кнопке-действию экранной клавиатуры
public class CaptchaEditorActionListener implements TextView.OnEditorActionListener
{
    public final CaptchaDialogController controller;
    public final AlertDialog dialog;
    
    public CaptchaEditorActionListener(final CaptchaDialogController controller, final AlertDialog dialog) {
        this.controller = controller;
        this.dialog = dialog;
    }
    
    @Override
    public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
        // Other actions return false, so the keyboard's default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            // The answer is read and sent before the dismiss, so the input text is taken while the
            // dialog is still open.
            CaptchaDialogController.submitCaptcha(this.controller);
            this.dialog.dismiss();
            return true;
        }
        return false;
    }
}
