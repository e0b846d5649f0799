package velriro.com.clh_channel.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * 大部分界面的基类：向右滑动手势返回上一界面，并提供Toast提示方法
 */
public abstract class BaseFlingRightActivity extends SherlockFragmentActivity {

	/** 日志标签，子类可以声明自己的tag **/
	protected String tag = getClass().getSimpleName();

	/** 向右滑动的最小水平距离 **/
	private static final int FLING_MIN_DISTANCE = 120;
	/** 向右滑动的最小水平速度 **/
	private static final int FLING_MIN_VELOCITY = 200;

	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || e2 == null)
					return false;
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				// 水平向右、且水平距离大于竖直距离的快速滑动才算返回
				if (dx > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY
						&& Math.abs(dx) > Math.abs(dy)) {
					finish();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 先交给手势识别，再正常分发，界面上的控件照常响应点击
		if (gestureDetector != null)
			gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 短时间显示提示
	 * @param msg 提示内容
	 */
	protected void toastShort(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 长时间显示提示
	 * @param msg 提示内容
	 */
	protected void toastLong(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
}
