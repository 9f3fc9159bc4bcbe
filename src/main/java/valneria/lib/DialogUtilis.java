package valneria.lib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.lib.cwmoneyex.R;

/**
 * Message and confirm dialogs, and the wait dialog that long jobs show. The wait dialog may be
 * closed and its progress set from a worker thread.
 */
public class DialogUtilis {

	public interface IReqCallback {
		void onAction(boolean isOK);
	}

	public interface IReqFullCallback {
		enum EState {OK, Next, Cancel}

		void onAction(EState mState);
	}

	private ProgressDialog mWaitDialog;
	// The wait dialog shown last and its message, for setWaitProgress
	private static ProgressDialog mProgressDialog;
	private static String mProgressMsg;

	public static void showDialogMsg(Context context, String title, String msg) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	/** OK and Cancel; the callback gets which one was pressed. */
	public static void showDialogChk(Context context, String title, String msg, final IReqCallback callback) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onAction(true);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onAction(false);
					}
				})
				.show();
	}

	/** OK, Next (ask again next time) and Cancel. */
	public static void showDialogChkFull(Context context, String title, String msg, final IReqFullCallback callback) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onAction(IReqFullCallback.EState.OK);
					}
				})
				.setNeutralButton(R.string.dlg_next, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onAction(IReqFullCallback.EState.Next);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onAction(IReqFullCallback.EState.Cancel);
					}
				})
				.show();
	}

	public void showWaitDialog(Context context, String msg) {
		mWaitDialog = ProgressDialog.show(context, "", msg, true, false);
		mProgressDialog = mWaitDialog;
		mProgressMsg = msg;
	}

	/** May be called from any thread: Dialog.dismiss posts itself to the dialog's thread. */
	public void dissmissWaitDialog() {
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
		}
	}

	/** Shows percent after the message of the wait dialog; may be called from any thread. */
	public static void setWaitProgress(Context context, final int percent) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (mProgressDialog != null) {
					mProgressDialog.setMessage(mProgressMsg + " " + percent + "%");
				}
			}
		});
	}
}
