/*
 * A Handler that keeps only a weak reference to a filter, so the handler does not keep that filter
 * from being garbage-collected.
 */
package filters;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class DataMessageHandler extends Handler {
    WeakReference<BaseFilter> ref;

    public DataMessageHandler(BaseFilter ref) {
        updateReference(ref);
    }

    void updateReference(BaseFilter ref) {
        this.ref = new WeakReference<>(ref);
    }
}
