package valneria.lib;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Client of the e-invoice detail service at INVOICE_URL.
 */
public class InvoiceServer {

	/**
	 * Address of the e-invoice service. It is sent a form POST and answers JSON: "code" ("200" =
	 * found) and "details" [{description, quantity, amount}]. Tests and runs point it at the local
	 * server (stubs/server).
	 */
	public static String INVOICE_URL = "http://127.0.0.1:8080/invoice";

	public interface IPostCallback {
		void onPostResult(boolean isSuccess, JSONObject json);
	}

	/**
	 * Posts the form fields (e.g. "invNum=AB12345678&invDate=2024/01/05") on a worker thread. The
	 * callback is called on the UI thread, with isSuccess false and a null json when the post fails.
	 */
	public static void post(final String params, final IPostCallback callback) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject json = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(INVOICE_URL).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(params.getBytes("UTF-8"));
					out.close();
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						json = new JSONObject(GpsUtils.readText(conn.getInputStream()));
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final JSONObject result = json;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onPostResult(result != null, result);
					}
				});
			}
		}).start();
	}
}
