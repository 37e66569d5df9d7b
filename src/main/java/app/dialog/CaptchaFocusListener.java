package app.dialog;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

// Показывает клавиатуру, когда поле ввода получает фокус
public class CaptchaFocusListener implements View.OnFocusChangeListener {

    /**
     * The controller argument is not kept; only the dialog is needed to change its window.
     */
    public final AlertDialog dialog;

    public CaptchaFocusListener(final CaptchaDialogController controller, final AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
        if (hasFocus) {
            // The keyboard opens when the field gains focus. Losing focus changes nothing.
            this.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
