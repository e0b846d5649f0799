/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which is a native renderer and is not served.
 * Only the members the app calls; it keeps the map state and draws no map.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A plain FrameLayout in place of the map: a TextView shows the centre, zoom and my location that
 * the app set on its BaiduMap.
 */
public class MapView extends FrameLayout {

	private final BaiduMap map;
	private final TextView stateView;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBackgroundColor(Color.parseColor("#E8E4DA"));
		stateView = new TextView(context);
		stateView.setTextColor(Color.parseColor("#555555"));
		stateView.setGravity(Gravity.CENTER);
		addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		map = new BaiduMap(this);
		refresh();
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Empty in this stub; the real MapView resumes and pauses its map rendering here.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		removeAllViews();
	}

	void refresh() {
		if (stateView != null && map != null) {
			stateView.setText(map.describe());
		}
	}
}
