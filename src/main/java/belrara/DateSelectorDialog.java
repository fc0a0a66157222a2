/*
 * A DatePicker subclass that only forwards its context to DatePicker.
 */
package belrara;

import android.content.Context;
import android.widget.DatePicker;

public class DateSelectorDialog extends DatePicker {

	public DateSelectorDialog(Context context) {
		super(context);
	}

	
}
