/*
 * Shows a paged, pull-to-refresh list of learning articles fetched through RemoteServiceManager,
 * and opens a tapped row's url in Browser. onActivityCreated registers and binds the remote
 * service and then requests page 1. Each request is built in queryLearningFieldList from the
 * current pageNumber, and the reply arrives later in callBackListener, which parses it with Gson,
 * fills or extends list, and moves pageNumber on. Pulling down clears list and restarts at page 1,
 * pulling up asks for the next page until pageNumber passes the page count held in page, and
 * onDestroy unregisters and unbinds the service.
 */
package velriro.com.clh_channel.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorbebex.shopex.app.dto.learning.QueryLearningFieldListIn;
import com.dorbebex.shopex.app.dto.learning.QueryLearningFieldListOut;
import com.dorbebex.shopex.app.dto.learning.QueryLearningFieldListOut.LearningFieldList;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import velriro.com.clh_channel.R;
import velriro.com.clh_channel.adapter.LearnListAdapter;
import velriro.com.clh_channel.component.CallBackListener;
import velriro.com.clh_channel.component.RemoteServiceManager;
import velriro.com.clh_channel.webbrowser.Browser;

public class HomeLearnFragment extends SherlockFragment{
	public static final String tag = HomeLearnFragment.class.getSimpleName();
	private View rootView = null;
	//传递数据
	RemoteServiceManager remote;
	private View learn_loading_view;
	PullToRefreshListView lv_learn;
	/**
	 * The next page to request, counted from 1; it only advances after a successful reply that has
	 * rows.
	 */
	private int pageNumber=1;//页数
	private int pageSize=20;//数据条数
	/**
	 * Total page count from the latest reply; it stays null until the first reply, and pull-up
	 * treats null as no more pages.
	 */
	private Long page;
	private Gson gson;
	/**
	 * The same object is handed to the adapter, so addAll and clear on it followed by
	 * notifyDataSetChanged change the rows that are shown.
	 */
	private List<LearningFieldList> list;
	private  LearnListAdapter rAdapter;
	/**
	 * Passed with every requestService call; it is public, and both callbacks run the
	 * refresh-complete and loading-view handling.
	 */
	public CallBackListener callBackListener = new CallBackListener() {
		/**
		 * remote服务调用成功会回调这个方法
		 * @param service_name 调用RemoteService时Add的名字
		 * @param message 调用RemoteService返回的数据
		 */
		@Override
		public void onRequestSuccess(String service_name, String token, String message){
			// One listener serves every service name, so only this name's reply is parsed here,
			// and only while the fragment is attached (a reply may arrive after the tab is left).
			if("queryLearningFieldList".equals(service_name) && getActivity()!=null){
				//刷新的情况
				lv_learn.onRefreshComplete();
				// gson is created in onActivityCreated before the first request, so it is set by
				// the time a reply is parsed.
				QueryLearningFieldListOut qo=  gson.fromJson(message, QueryLearningFieldListOut.class);
				if(qo !=null){
					// The page count is copied before retStatus is checked, so a reply with any
					// status still updates it.
					page=qo.totalPage;
					learn_loading_view.setVisibility(View.GONE);
					// Status "1" carries rows in content, and "0" carries a message in retMsg that
					// is shown; any other status only hides the loading view.
					if("1".equals(qo.retStatus)){
						List<LearningFieldList> listData =  qo.content;
						if(listData!=null && listData.size()>0){
							// Example: the first reply has 20 rows and list is null, so the else
							// branch creates the adapter and pageNumber becomes 2; later pages are
							// appended here and raise pageNumber again.
							if(list!=null){
								list.addAll(listData);
								rAdapter.notifyDataSetChanged();
								pageNumber++;
							}else{
								if(getActivity()!=null){
									list=listData;
									rAdapter=new LearnListAdapter(getActivity(), list);
									lv_learn.getRefreshableView().setAdapter(rAdapter);
									pageNumber++;
								}
							}
						}else{
							// pageNumber is left unchanged, so the next pull-up asks for the same
							// page again.
							Toast.makeText(getActivity(), "暂无学习资料", Toast.LENGTH_LONG).show();
						}
					}else if("0".equals(qo.retStatus)){
						Toast.makeText(getActivity(),qo.retMsg, Toast.LENGTH_LONG).show();
					}
				}
			}
			Log.e(tag, "onRequestSuccess:" + service_name + ":" + message);
		}

		/**
		 * port请求失败时会调用这个方法
		 * @param resultMessage 失败状态的Message
		 */
		@Override
		public void onRequestFailed(String service_name, String token, String resultMessage) {
			Log.e(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
			// These two calls run even after the fragment is detached; only the toast needs an
			// activity.
			lv_learn.onRefreshComplete();
			learn_loading_view.setVisibility(View.GONE);
			if(getActivity()!=null){
				Toast.makeText(getActivity(), "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
			}
		}
	};

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// getActivity() is non-null in onCreate.
		getActivity().setTitle(getString(R.string.learn_title));
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(rootView==null){
			// Cached view reused in the same way as in the other tab fragments: inflated once,
			// detached from any old parent, then bound again.
			rootView = inflater.inflate(R.layout.fragment_learn, null);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if(parent != null){
			parent.removeView(rootView);
		}
		bindView();
		initPullRefreshListView();
		bindListener();
		return rootView;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list object survives when the view is rebuilt. Clearing it here and starting again
		// from page 1 stops the reload from appending a duplicate first page to the old rows.
		if(list!=null){
			//如果返回有数据，先清除
			list.clear();
		}
		// Paired with the clear above, so the first reply goes through the append branch with the
		// existing adapter.
		pageNumber=1;
		remote = RemoteServiceManager.getInstance();
		// Receiver registration and service binding both come before the first request; onDestroy
		// reverses both.
		remote.registerRequestReceiver(getActivity());
		remote.bindService(getActivity());
		gson = new Gson();
		queryLearningFieldList(remote);
	}

	/**
	 * 初绑定控件
	 */
	private void bindView(){
		learn_loading_view = rootView.findViewById(R.id.learn_loading_view);//加载动画
		lv_learn=(PullToRefreshListView) rootView.findViewById(R.id.lv_learn);//List
	}

	/**
	 * 事件监听
	 */
	private void bindListener(){
		//条目点击
		lv_learn.setOnItemClickListener(new OnItemClickListener() {
			@Override	
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent dIntent=new Intent(getActivity(), Browser.class).setPackage("velriro.com.clh_channel");
				// position is one higher than the index in list, so the -1 maps position 1 to list
				// element 0.
				dIntent.putExtra("url", list.get(position-1).url);
				startActivity(dIntent);
			}
		});
	}

	/**
	 * 刷新加载控件
	 */
	private void initPullRefreshListView() {
		//下拉刷新设置
		lv_learn.setMode(Mode.BOTH);
		// One listener handles both directions, because the list's mode allows pulling both down
		// and up.
		lv_learn.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				//下拉刷新
				pageNumber=1;
				// Clearing and notifying before the request empties the screen at once; the
				// adapter is kept, so the reply is appended to the emptied list.
				if(list!=null){
					list.clear();
				}
				if(rAdapter!=null){
					rAdapter.notifyDataSetChanged();
				}
				queryLearningFieldList(remote);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 上拉加载更多
				Log.e(tag, "            pageNumber    = "+pageNumber+"          page    =  "+page);
				// Past the last page, or before any page count arrived, no request is sent. The
				// indicator still has to be closed, which FinishRefresh does.
				if(page==null || pageNumber>page){
					// Example: with totalPage 3, after pages 1 to 3 have loaded pageNumber is 4,
					// so 4 > 3 and no request is sent.
					Toast.makeText(getActivity(),"已加载到底部",Toast.LENGTH_LONG).show();
					if(rAdapter!= null){
						rAdapter.notifyDataSetChanged();
					}
					// The pull indicator is closed by onRefreshComplete in
					// FinishRefresh.onPostExecute, about 300 ms later on the UI thread.
					new FinishRefresh().execute();
				}else{
					queryLearningFieldList(remote);
				}
			}
		});
		//下拉到listview底部想执行的动作
		lv_learn.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Reaching the last row only logs; loading more is driven by pull-up alone.
				Log.v(tag, "End of List!");
			}
		});

	}
	/**
	 * 请求联盟学习信息
	 */
	private void queryLearningFieldList(RemoteServiceManager remote) {
		// Hidden again by either callback.
		learn_loading_view.setVisibility(View.VISIBLE);
		Map<String, Object> map = new HashMap<String, Object>();
		QueryLearningFieldListIn  qi= new QueryLearningFieldListIn();
		qi.articleCategoryId	= 4L;
		qi.pageNumber	=pageNumber;
		qi.pageSize=pageSize;
		Log.e(tag, "QueryLearningFieldListIn.articleCategoryId    "+qi.articleCategoryId);
		// The map holds exactly one entry, so the loop sends one request whose key is the service
		// name that onRequestSuccess matches.
		map.put("queryLearningFieldList", qi);
		Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();		
		while(it.hasNext()){
			Map.Entry<String, Object> entry = it.next();
			String key = entry.getKey();
			Object obj = entry.getValue();
			try {
				// The reply is delivered to callBackListener rather than returned here.
				remote.requestService(getActivity(), key, "1", obj, callBackListener);
			} catch (UnsupportedEncodingException e1) {
				Log.d(tag, "UnsupportedEncodingException:"+key);
				e1.printStackTrace();
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroy() {
		// remote stays null if onActivityCreated never ran, so there is nothing to unregister.
		if(remote!=null){
			remote.unRegisterRequestReceiver(getActivity());
			remote.unBindService(getActivity());
		}
		super.onDestroy();
	}
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The background thread only waits; an interruption just shortens the wait.
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs on the UI thread, where the list view may be touched.
			lv_learn.onRefreshComplete();
		}
	}

		
}
