/*
 * Shows the signed-in account's channel messages as a paged list that loads the next page on
 * pull-up and restarts from page 1 on pull-down. Each page is requested through the
 * RemoteServiceManager singleton under the service name queryChannelMessage. The reply comes back
 * to callBackListener, which parses it with Gson, appends the rows to the shared list and advances
 * pageNumber. The refresh listener and the callback share page, pageNumber and list, so each
 * request sends the page number as the last reply or reset left it. Tapping a row opens
 * MessageDetailsActivity with that message's id.
 */
package velriro.com.clh_channel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.channel.QueryChannelMessageIn;
import com.dorbebex.shopex.app.dto.channel.QueryChannelMessageOut;
import com.dorbebex.shopex.app.dto.shop.ModifyShopMessageStateIn;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import velriro.com.clh_channel.R;
import velriro.com.clh_channel.adapter.MessageListAdapter;
import velriro.com.clh_channel.component.CallBackListener;
import velriro.com.clh_channel.component.RemoteServiceManager;
import velriro.com.clh_channel.tool.Tools;

/**
 * 
 * @description:消息列表
 */
public class MessageActivity extends BaseFlingRightActivity {
	public static final String tag = MessageActivity.class.getSimpleName();

	private View mes_loading_view;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Backing list shared with mAdapter; it stays null until the first non-empty page, and later
	 * pages are appended to this same object.
	 */
	private List<QueryChannelMessageOut.ChannelMessage> list;
	/**
	 * Total page count from the last parsed reply, null before any reply parses.
	 */
	private Long page;
	/**
	 * Id of the last tapped message, handed to the details screen.
	 */
	String mId;
	/**
	 * Next page to request, starting at 1; it advances only when a reply brings at least one row.
	 */
	private int pageNumber = 1;
	private int pageSize = 20;
	QueryChannelMessageOut qo;
	RemoteServiceManager remote;
	Gson gson;
	LoginOut loginOut;
	long accountId;

	MessageListAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle("消息列表");
		setContentView(R.layout.message_manager_activity);
		remote = RemoteServiceManager.getInstance();
		remote.registerRequestReceiver(this);
		remote.bindService(this);
		gson = new Gson();
		bindViews();
		bindListener();
		initPullRefreshListView();
		// With no stored login, accountId keeps its default 0 and requests carry the account id
		// "0".
		loginOut = Tools.GetLoginOut();
		if (loginOut != null)
			accountId = loginOut.accountId;
		// The first request goes out with pageNumber 1 and needs the views bound above, because it
		// shows the loading view.
		queryChannelMessage(remote);
	}

	private void bindViews() {
		mes_loading_view = findViewById(R.id.mes_loading_view);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_message);
	}

	private void bindListener() {
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position runs one ahead of the list index, so position 1 opens
				// list.get(0).
				mId = list.get(position - 1).id.toString();
				Intent intent = new Intent(MessageActivity.this, MessageDetailsActivity.class).setPackage("velriro.com.clh_channel");
				intent.putExtra("mId", mId);
				startActivity(intent);
				Log.e("MessageActivity        ", "mId" + "     " + mId);
			}
		});
	}

	private void initPullRefreshListView() {
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Refresh restarts at page 1 and empties list in place rather than nulling it, so
				// the adapter keeps its reference and the reply takes the append branch.
				pageNumber = 1;
				if (list != null)
					list.clear();
				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
				queryChannelMessage(remote);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.e(tag, "            pageNumber" + "    =" + " " + pageNumber + "          page" + "    =  " + page);
				// page is null until the first queryChannelMessage reply sets it from totalPage, so
				// pulling up before then (or after a failed query) ends the pull as at the last page.
				// After two pages of a two-page result pageNumber is 3, which exceeds 2 and stops
				// further requests.
				if (page == null || pageNumber > page) {
					Toast.makeText(MessageActivity.this, "已加载到底部", Toast.LENGTH_LONG).show();
					if (mAdapter != null)
						mAdapter.notifyDataSetChanged();
					new FinishRefresh().execute();
				} else
					queryChannelMessage(remote);
			}

		});
		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				Log.v(tag, "End of List!");
			}
		});
	}

	/**
	 * Ends the pull indicator on the main thread in onPostExecute about 300 ms after it starts; it
	 * is used when no further page is requested.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// An interruption only shortens the wait, and onPostExecute still runs.
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mPullToRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * Sends a modifyMessageState request for mId under the current account; callBackListener acts
	 * only on queryChannelMessage replies, so its reply changes nothing here.
	 */
	private void modifyShopMessageStateIn(RemoteServiceManager remote) {
		Map<String, Object> map = new HashMap<String, Object>();
		ModifyShopMessageStateIn mi = new ModifyShopMessageStateIn();
		mi.accountId = String.valueOf(accountId);
		mi.messageId = mId;
		map.put("modifyMessageState", mi);
		mes_loading_view.setVisibility(View.VISIBLE);
		Iterator iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key = (String) entry.getKey();
			Object obj = entry.getValue();
			try {
				remote.requestService(this, key, "1", obj, callBackListener);
			} catch (UnsupportedEncodingException e) {
				Log.d(tag, "UnsupportedEncodingException:" + key);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends each entry of a one-entry map, so the key put here is the service_name that
	 * onRequestSuccess matches. Only the page number differs between calls; for example, the
	 * second page is requested with pageNumber 2 and pageSize 20.
	 */
	public void queryChannelMessage(RemoteServiceManager remote) {
		Map<String, Object> map = new HashMap<String, Object>();
		QueryChannelMessageIn qi = new QueryChannelMessageIn();
		qi.accountId = String.valueOf(accountId);
		qi.pageNumber = pageNumber;
		qi.pageSize = pageSize;
		map.put("queryChannelMessage", qi);
		mes_loading_view.setVisibility(View.VISIBLE);
		Iterator iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key = (String) entry.getKey();
			Object obj = entry.getValue();
			try {
				remote.requestService(this, key, "1", obj, callBackListener);
			} catch (UnsupportedEncodingException e) {
				Log.d(tag, "UnsupportedEncodingException:" + key);
				e.printStackTrace();
			}
		}
	}

	public CallBackListener callBackListener = new CallBackListener() {

		@Override
		public void onRequestSuccess(String service_name, String token, String message) {
			// Replies for any other service name are ignored.
			if ("queryChannelMessage".equals(service_name)) {
				// The pull indicator ends before parsing, whatever the reply holds.
				mPullToRefreshListView.onRefreshComplete();
				qo = gson.fromJson(message, QueryChannelMessageOut.class);
				if (qo != null) {
					page = qo.totalPage;
					// The loading view is hidden here only when the reply parses; a null parse
					// leaves it visible, and a failed request hides it in onRequestFailed.
					mes_loading_view.setVisibility(View.GONE);
					// retStatus "1" marks success; any other value shows the server's retMsg.
					if ("1".equals(qo.retStatus)) {
						List<QueryChannelMessageOut.ChannelMessage> listData = qo.content;
						// Missing or empty content shows a no-messages toast and leaves pageNumber
						// unchanged, so the next pull-up asks for the same page again.
						if (listData != null && listData.size() > 0) {
							if (list != null) {
								list.addAll(listData);
								mAdapter.notifyDataSetChanged();
								pageNumber++;
							} else {
								// The first page creates the adapter around the reply's own list,
								// which later pages then extend; for example, 20 rows on page 1
								// set pageNumber to 2.
								list = listData;
								mAdapter = new MessageListAdapter(MessageActivity.this, list);
								mPullToRefreshListView.getRefreshableView().setAdapter(mAdapter);
								pageNumber++;
							}
						} else {
							Toast.makeText(MessageActivity.this, "暂无消息", Toast.LENGTH_LONG).show();
						}
					} else if (!"1".equals(qo.retStatus)) {
						Toast.makeText(MessageActivity.this, qo.retMsg, Toast.LENGTH_LONG).show();
					}
				}
				Log.d(tag, "onRequestSuccess:" + service_name + ":" + message);
			}
		}

		@Override
		public void onRequestFailed(String service_name, String token, String resultMessage) {
			// A failed request ends the pull indicator and hides the loading view, as a reply does.
			Log.d(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
			mPullToRefreshListView.onRefreshComplete();
			mes_loading_view.setVisibility(View.GONE);
			toastShort("网络异常，请稍后重试");
		}
	};

	@Override
	protected void onDestroy() {
		if (remote != null) {
			remote.unRegisterRequestReceiver(this);
			remote.unBindService(this);
		}
		super.onDestroy();
	}

}
