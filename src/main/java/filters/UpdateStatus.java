/*
 * Collects completion flags from the filters. Whenever a flag is set while all seven are present,
 * it calls the registered listener, until clear() empties the set.
 */
package filters;

import java.util.EnumSet;

public class UpdateStatus {
	public interface UpdateListener { public void OnUpdateCompletion(); }
	private UpdateListener updateListener = null;
	private EnumSet<UpdateCompletionFlags> status = null;
	public UpdateStatus() {
		status = EnumSet.noneOf(UpdateCompletionFlags.class);
	}
	public void setListener(Object object) {
		// An object that is not an UpdateListener is ignored and the old listener is kept; null
		// removes it.
		if (object == null || object instanceof UpdateListener)
			updateListener = (UpdateListener) object;
	}
	public void setStatus(UpdateCompletionFlags flag) {
		status.add(flag);
		if (status.containsAll(EnumSet.allOf(UpdateCompletionFlags.class))) {
			if (updateListener != null) updateListener.OnUpdateCompletion();
		}
	}
	public void clear() {
		status = EnumSet.noneOf(UpdateCompletionFlags.class);
	}
}
