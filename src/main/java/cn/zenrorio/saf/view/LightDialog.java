package cn.zenrorio.saf.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Plain title/message alert dialog with an optional positive button.
 */
public class LightDialog extends AlertDialog {

	protected LightDialog(Context context) {
		super(context);
	}

	/**
	 * The dialog is built but not shown.
	 */
	public static LightDialog create(Context context, String title, String msg) {
		LightDialog dialog = new LightDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		return dialog;
	}

	/**
	 * Adds the positive button; the dialog is dismissed after the listener (which may be null) runs.
	 */
	public LightDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
		// Buttons are laid out when the dialog is first shown, so set this before show(). A second
		// call replaces the button.
		setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
		return this;
	}
}
