package velriro.com.clh_channel.callback;

/**
 * 对话框等异步操作完成后的回调
 */
public interface RespCallback {

	/**
	 * 操作完成
	 * @param object 操作的结果（如对话框中填写的内容）
	 */
	public void onFinished(Object object);
}
