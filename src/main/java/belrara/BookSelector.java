/*
 * Spinner of Books entries, filled in both constructors with Books.getFromValue(i) for each i from
 * 1 up to values().length - 2.
 */
package belrara;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import jaldelia.Books;

import filters.BaseAdapter;

public class BookSelector extends Spinner {

	public BookSelector(Context context){
		super(context);
		setAdapter(createAdapter());
	}
	
	public BookSelector(Context context, AttributeSet attrs){
		super(context, attrs);
		setAdapter(createAdapter());
	}
	
	BaseAdapter<Books> createAdapter(){
		BaseAdapter<Books> ba = new BaseAdapter<Books>();
		// Skips value 0 and the last value: with 68 enum constants, i runs from 1 to 66.
		for(int i = 1; i < (Books.values().length - 1); i++){
			ba.data.add(Books.getFromValue(i));
		}
		return ba;
	}
}
