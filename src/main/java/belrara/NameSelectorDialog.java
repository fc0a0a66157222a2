/*
 * A Dialog subclass with the three standard Dialog constructors (plain, themed, and cancelable
 * with a cancel listener), each passing its arguments unchanged to Dialog.
 */
package belrara;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class NameSelectorDialog extends Dialog {

	public NameSelectorDialog(Context context, int theme) {
		super(context, theme);
	}

	public NameSelectorDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public NameSelectorDialog(Context context) {
		super(context);
	}
}
