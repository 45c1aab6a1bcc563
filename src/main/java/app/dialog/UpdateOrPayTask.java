/*
 * Runnable for two UI flows, chosen by its constructor. With an update check result, it readies
 * the settings dialog for a download: it clears old files from the app directory, shows a progress
 * bar at zero, disables the button and starts the download through UpdateHelper. If the URL is
 * unusable, it restores the dialog instead. With a MainActivity.JsBridge target, it shows a
 * non-cancelable payment dialog and replaces any earlier PaymentSession. It then queues trade
 * creation at once and the first trade query three seconds later on the new session's executor.
 */
package app.dialog;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.autochips.carplayapp.R;
import com.example.autoservice.MainActivity;
import com.example.autoservice.myApplication;
import com.example.autoservice.SessionCallback;
import com.example.autoservice.tools.Result;
import app.device.AlertDialogHelper;
import app.device.UpdateHelper;
import payment.PaymentSession;
import payment.PrecreateTask;
import payment.TradeQueryTask;

import java.io.File;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public final class UpdateOrPayTask implements Runnable {
	public final int taskType;
	public final Object target;
	public final Object arg1;
	public final Object arg2;
	public final Object arg3;
	public final Object arg4;

	@Override
	public final void run() {
		switch (taskType)
		{
		case 0:
			{
				ApDefaults holder = (ApDefaults) target;
				Result result = (Result) arg1;
				Map<?, ?> body = (Map<?, ?>) arg2;
				AlertDialog dlg = (AlertDialog) arg3;
				Button bt = (Button) arg4;
				String apkUrl = null;
				Objects.requireNonNull(holder);
				// Nothing happens unless the result code is 1, and unboxing a null code throws
				// NullPointerException.
				if (result.getCode().intValue() == 1)
				{
					apkUrl = (String) body.get("apkUrl");
					TextView tv = dlg.findViewById(R.id.btn_version_new);
					tv.setVisibility(View.INVISIBLE);
					// Remove previously downloaded files before a new download
					File dir = UpdateHelper.appDir;
					String[] names = dir.list(ApkFileFilter.settingsFilter);
					// File.list returns null when the directory is missing or cannot be read, and
					// then the cleanup is skipped.
					if (names != null)
					{
						for (String name : names)
						{
							File tmpFile = new File(dir, name);
							try {
							    tmpFile.delete();
							} catch (Exception e) {}
						}
					}
					ProgressBar pb = dlg.findViewById(R.id.pbar_update);
					pb.setVisibility(View.VISIBLE);
					pb.setMax(100);
					pb.setProgress(0);
					bt.setEnabled(false);
					// For example, a URL ending in app.apk starts the download. An empty URL, or
					// one ending in .zip, shows the setting_update_version_newx text again, hides
					// the bar and re-enables the button.
					if (!TextUtils.isEmpty(apkUrl) && apkUrl.endsWith(".apk"))
					{
						UpdateHelper.downloadFile(holder.context, apkUrl, new ProgressCallback(holder, pb));
					}
					else
					{
						tv = dlg.findViewById(R.id.btn_version_new);
						tv.setText(R.string.setting_update_version_newx);
						tv.setVisibility(View.VISIBLE);
						pb.setVisibility(View.GONE);
						bt.setEnabled(true);
					}
				}
				break;
			}
		default:
			{
				MainActivity.JsBridge cb = (MainActivity.JsBridge) target;
				String title = (String) arg1;
				String subject = (String) arg2;
				String amount = (String) arg3;
				String months = (String) arg4;
				MainActivity activity = cb.outer;
				Objects.requireNonNull(activity);
				AlertDialogHelper h = new AlertDialogHelper(activity);
				h.imageResId = R.mipmap.progress_ring;
				// Only text slots 1 and 2 are set here, to the title and the subject.
				h.contentTexts[1] = title;
				h.contentTexts[2] = subject;
				h.dismissListener = new DismissHandler(activity, 1);
				h.canceledOnTouchOutside = false;
				h.cancelable = false;
				h.showCloseButton = true;
				h.show();
				// Close the previous payment session before starting a new one
				if (activity.paymentSession != null)
				{
					// The cleanup is queued before shutdown, and shutdown still runs tasks already
					// submitted, so the old session's unpaid trade is closed while new tasks are
					// refused.
					activity.paymentSession.executor.execute(new CleanupTask(activity.paymentSession));
					activity.paymentSession.executor.shutdown();
				}
				activity.paymentSession = new PaymentSession(new SessionCallback(activity, h));
				String msg = "dopay:" + subject + ", months=" + months + ", amount=" + amount;
				Log.d("MainActivity", msg);
				myApplication.addLog("Debug", msg, 0);
				PaymentSession s = activity.paymentSession;
				s.executor.execute(new PrecreateTask(s, amount, months, subject));
				TradeQueryTask query = new TradeQueryTask(s);
				// The first status query runs 3000 ms after scheduling, with the precreate task
				// queued ahead of it on the same executor.
				s.executor.schedule(query, 3000L, TimeUnit.MILLISECONDS);
				break;
			}
		}
	}

	public UpdateOrPayTask(ApDefaults holder, Result result, Map<?, ?> body, AlertDialog dlg, Button bt) {
		taskType = 0;
		target = holder;
		arg1 = result;
		arg2 = body;
		arg3 = dlg;
		arg4 = bt;
	}

	public UpdateOrPayTask(MainActivity.JsBridge cb, String title, String subject, String amount, String months) {
		taskType = 1;
		target = cb;
		arg1 = title;
		arg2 = subject;
		arg3 = amount;
		arg4 = months;
	}
}
