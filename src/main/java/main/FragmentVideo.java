/*
 * Shows a fixed video layout with no logic of its own; each call to onCreateView inflates it
 * without attaching it to the container.
 */
package main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.WaltersEngineering.sermonorganizer.R;

public class FragmentVideo extends Fragment
	{

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
		{
		return inflater.inflate(R.layout.fragment_video_layout, container, false);
		}
	
	}
