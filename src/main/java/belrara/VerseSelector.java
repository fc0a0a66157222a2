/*
 * Spinner of verse numbers; the constructor fills it only in edit mode, with chapter 3 of
 * Books.Amos as sample data.
 */
package belrara;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import jaldelia.Books;
import jaldelia.Verses;

import data_classes.Chapter;

import filters.BaseAdapter;

public class VerseSelector extends Spinner {

	public VerseSelector(Context context, AttributeSet attrs){
		super(context, attrs);
		if (this.isInEditMode()) {
			setAdapter(createAdapter(Books.Amos, new Chapter(3)));
		}
	}
	
	BaseAdapter<Integer> createAdapter(Books book, Chapter chapter){
		BaseAdapter<Integer> ba = new BaseAdapter<Integer>();
		int n = Verses.getVerses(book, chapter.chapter);
		// The bound is inclusive, so n = 5 gives entries 1 through 5, unlike the exclusive chapter
		// loop.
		for(int i = 1; i <= n; i++){
			ba.data.add(i);
		}
		return ba;
	}
}
