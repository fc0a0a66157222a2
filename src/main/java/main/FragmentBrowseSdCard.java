/*
 * Shows only the fragment_browse_sdcard layout, inflated without attaching, so the fragment
 * manager adds it to the container.
 */
package main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.WaltersEngineering.sermonorganizer.R;

public class FragmentBrowseSdCard extends Fragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_browse_sdcard, container, false);
    }

}
