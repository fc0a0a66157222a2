/*
 * A Dialog subclass that carries a Passage field and forwards each of its three constructors to
 * the matching Dialog constructor; the context-only one also inflates the array_adapter_textview
 * layout with the dialog's LayoutInflater.
 */
package belrara;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;

import jaldelia.Passage;

import com.WaltersEngineering.sermonorganizer.R;

public class PassageSelectorDialog extends Dialog {

	Passage passage; 
	
	public PassageSelectorDialog(Context context) {
		super(context);
		LayoutInflater inflater = this.getLayoutInflater();
		inflater.inflate(R.layout.array_adapter_textview, null);
	}
	
	public PassageSelectorDialog(Context context, int theme) {
		super(context, theme);
	}

	public PassageSelectorDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	

}
