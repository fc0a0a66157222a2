/*
 * Declares an empty support-library fragment with no views or behaviour.
 */
package main;

import android.support.v4.app.Fragment;

public class FragmentImportExport extends Fragment {
}
