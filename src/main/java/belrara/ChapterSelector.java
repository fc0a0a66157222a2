/*
 * Spinner of Chapter entries; its constructor sets an adapter only in edit mode, using Books.Amos
 * as sample data.
 */
package belrara;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import jaldelia.Books;
import jaldelia.Chapters;

import data_classes.Chapter;

import filters.BaseAdapter;

public class ChapterSelector extends Spinner {

	public ChapterSelector(Context context, AttributeSet attrs){
		super(context, attrs);
		if (this.isInEditMode()) {
			setAdapter(createAdapter(Books.Amos));
		}
	}
	
	BaseAdapter<Chapter> createAdapter(Books book){
		BaseAdapter<Chapter> ba = new BaseAdapter<Chapter>();
		int n = Chapters.getChapters(book);
		// The bound is exclusive, so n = 9 gives Chapters 1 through 8, one fewer than n.
		for(int i = 1; i < n; i++){
			ba.data.add(new Chapter(i));
		}
		return ba;
	}
}
