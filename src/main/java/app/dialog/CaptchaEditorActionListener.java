package app.dialog;

import android.app.AlertDialog;
import android.view.KeyEvent;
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
    public boolean onEditorAction(final TextView textView, final int n, final KeyEvent keyEvent) {
        // 4 is EditorInfo.IME_ACTION_SEND. Other actions return false, so the keyboard's default
        // handling still runs.
        if (n == 4) {
            CaptchaDialogController.submitCaptcha(this.controller);
            this.dialog.dismiss();
            // Returning true consumes the action, so it is not also handled as a key press.
            return true;
        }
        return false;
    }
}
