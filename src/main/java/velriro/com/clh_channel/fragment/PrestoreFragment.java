/*
 * Shows the fragment_integral_stored layout inside the sliding main activity and sets that
 * activity's title when created. Unlike the home fragments, it inflates a fresh view on every
 * onCreateView call instead of reusing one, and it keeps the hosting activity cast to
 * MainSlidingActivity.
 */
package velriro.com.clh_channel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

import velriro.com.clh_channel.R;
import velriro.com.clh_channel.activity.MainSlidingActivity;

public class PrestoreFragment extends SherlockFragment {
	
	private Fragment mContent;
	
	MainSlidingActivity mainactivity;
	
	private View rootView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		getSherlockActivity().setTitle("经营状况");
	}
	
	public View onCreateView(LayoutInflater inflater,ViewGroup container,
			Bundle savedInstanceState){
    
		rootView= inflater.inflate(R.layout.fragment_integral_stored, null);
		mainactivity=(MainSlidingActivity) this.getActivity();
	
		return rootView;
	}

}
