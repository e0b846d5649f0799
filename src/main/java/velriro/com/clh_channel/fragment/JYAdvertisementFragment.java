/*
 * Shows the static ad_fragment layout with no logic; attachToRoot is false, so the fragment
 * manager adds the view to the container.
 */
package velriro.com.clh_channel.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import velriro.com.clh_channel.R;

public class JYAdvertisementFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.ad_fragment, container, false);
	}

}
