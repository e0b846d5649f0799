/*
 * Shows the discover tab, a screen of four tappable entries: two only show the same fixed short
 * toast, one opens CaptureActivity, and one passes a package name and a web address to
 * MTools.openApp. The inflated view is kept in rootView and reused whenever the view is recreated,
 * so onCreateView first detaches it from any old parent, then looks up the four entries and
 * attaches their click listeners again each time.
 */
package velriro.com.clh_channel.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import orcode.activity.CaptureActivity;

import velriro.com.clh_channel.R;
import velriro.com.clh_channel.tool.MTools;

public class HomeFindFragment extends SherlockFragment {
	private View rl_active,rl_RichScan;
	private LinearLayout CLH_Store;
	private View rl_box;
	private View rootView = null;

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs in onCreate, when the fragment is attached, so getSherlockActivity() returns the
		// host activity here.
		getSherlockActivity().setTitle("发现");
	}


	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation happens only once per fragment instance; later calls reuse the same view tree,
		// so the views keep their state.
		if(rootView==null){
			rootView = inflater.inflate(R.layout.fragment_find, null);
		}
		// A view can have only one parent, and adding a view that is still attached to its old
		// container throws IllegalStateException, so the cached view is removed from it first.
		ViewGroup parent = (ViewGroup) rootView.getParent();		
		if(parent != null){
			parent.removeView(rootView);
		}		
		// Repeating the lookup and listener setup on a reused tree finds the same views and
		// replaces each listener with an identical one.
		bindView();		
		bindListener();
		return rootView;
	}

	private void bindView(){
		rl_box = rootView.findViewById(R.id.rl_box);
		rl_active = rootView.findViewById(R.id.rl_active);
		rl_RichScan = rootView.findViewById(R.id.rl_RichScan);
		CLH_Store=(LinearLayout) rootView.findViewById(R.id.CLH_Store);
	}

	private void bindListener(){
		rl_box.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "功能即将开放，敬请期待！", Toast.LENGTH_SHORT).show();
			}
		});
		rl_active.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "功能即将开放，敬请期待！", Toast.LENGTH_SHORT).show();
			}
		});
		rl_RichScan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// setPackage keeps the explicit intent inside this application's package.
				Intent gintent = new Intent(getActivity(),CaptureActivity.class).setPackage("velriro.com.clh_channel");
				// With CLEAR_TOP, if a CaptureActivity is already in the task, the activities
				// above it are finished and it is brought forward instead of a second copy being
				// stacked.
				gintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getActivity().startActivity(gintent);
			}
		});
		//商店
		CLH_Store.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// What happens with the package name and web address is decided entirely inside
				// MTools.openApp.
				MTools.openApp(getActivity(),"velriro.com.clh_hypostatic_store","http://downloads.example/appdown/shop/index.html");
			}
		});
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	

}
