package velriro.com.clh_channel.callback;

/**
 * 左侧菜单选中条目时通知宿主Activity
 */
public interface OnTitleSelectedListener {

	/**
	 * 左侧菜单条目被选中
	 * @param title 选中条目的标识
	 */
	public void onTitleSelected(String title);
}
