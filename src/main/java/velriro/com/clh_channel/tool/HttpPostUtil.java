/*
 * Builds and sends one multipart/form-data POST from the text and file fields collected on an
 * instance, and reports through a Handler. Fields go out in the order they were added: text fields
 * first, then each file streamed in 8 KB reads, then the closing boundary. The target keeps only
 * the path and query of the given address and puts MainService.serverUrl in front of them. A 200
 * answer is parsed as a ResultBean; any other code, or any exception, sends message 0 instead.
 */
package velriro.com.clh_channel.tool;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import velriro.com.clh_channel.MyApplication;
import velriro.com.clh_channel.model.ResultBean;
import velriro.com.clh_channel.service.MainService;

/**
 * 文件上传：multipart/form-data POST 到业务服务器（保留地址的路径，主机换成 MainService.serverUrl）。
 * 调用方在自己的线程里调 uploadFile；Handler 收到 1 进度（已发送 KB，arg1 与 obj）、2 结果（ResultBean）、0 失败。
 */
public class HttpPostUtil {

	private static final String BOUNDARY = "----clh_channel_boundary_7d4a6d158c9";

	private final String url;
	private final Map<String, String> textParams = new LinkedHashMap<String, String>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public HttpPostUtil(String url) {
		this.url = url;
	}

	public void addTextParameter(String name, String value) {
		textParams.put(name, value);
	}

	public void addFileParameter(String name, File file) {
		fileParams.put(name, file);
	}

	public void uploadFile(Handler handler) {
		try {
			// getFile returns the path together with its query, so an address ending in
			// /upload/photo?x=1 becomes the server base followed by /upload/photo?x=1.
			String target = MainService.serverUrl(MyApplication.getInstance()) + new URL(url).getFile();
			HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Chunked streaming sends the body as it is written instead of buffering all of it to
			// compute a length, which keeps large files out of memory.
			conn.setChunkedStreamingMode(8192);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream out = conn.getOutputStream();
			for (Map.Entry<String, String> e : textParams.entrySet()) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
						+ e.getValue() + "\r\n").getBytes("UTF-8"));
			}
			long sent = 0;
			// Progress counts the bytes of all files together, not per file.
			for (Map.Entry<String, File> e : fileParams.entrySet()) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
						+ e.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(e.getValue());
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					sent += n;
					// Rounded to the nearest KB: 1536 bytes sent gives 2, and 500 bytes gives 0.
					int kb = (int) Math.round(sent / 1024.0);
					handler.sendMessage(handler.obtainMessage(1, kb, 0, Integer.valueOf(kb)));
				}
				in.close();
				// Each part's body must end with CRLF before the next boundary line.
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e("upload failed: HTTP " + conn.getResponseCode());
				handler.sendEmptyMessage(0);
				return;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			// A body that fails to parse lands in the catch below and is reported as message 0.
			ResultBean result = new Gson().fromJson(bos.toString("UTF-8"), ResultBean.class);
			handler.sendMessage(handler.obtainMessage(2, result));
		} catch (Exception e) {
			Log.e("upload failed: " + e);
			handler.sendEmptyMessage(0);
		}
	}
}
