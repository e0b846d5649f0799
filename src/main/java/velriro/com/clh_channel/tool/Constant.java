package velriro.com.clh_channel.tool;

/**
 * 全局常量与登录后的账号
 */
public class Constant {

	/** 当前登录的账号 id（登录成功时设置） */
	public static Long AccountId;

	/** 进入主界面时指定跳转页的 Intent extra 名 */
	public static final String MainJump = "MainJump";

	/** 客服电话 */
	public static final String PhoneNumber = "4000000000";

	/**
	 * Called after a successful login. Passing null leaves no account id set.
	 */
	public static void setAccountId(Long accountId) {
		AccountId = accountId;
	}
}
