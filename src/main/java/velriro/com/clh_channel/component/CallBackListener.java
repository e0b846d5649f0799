package velriro.com.clh_channel.component;

/**
 * 服务请求的回调：RemoteServiceManager 收到 MainService 的应答广播后调用
 */
public interface CallBackListener {

	/**
	 * 请求成功
	 * @param service_name 服务名
	 * @param token 请求时给的 token
	 * @param message 服务器返回的 JSON
	 */
	public void onRequestSuccess(String service_name, String token, String message);

	/**
	 * 请求失败
	 * @param service_name 服务名
	 * @param token 请求时给的 token
	 * @param message 失败原因
	 */
	public void onRequestFailed(String service_name, String token, String message);
}
