/*
 * Runnable that performs one of seven small actions, chosen by its constructor. It can hide a
 * button, dismiss a progress dialog, or route a renderer's codec back to its image reader surface.
 * It can stop a renderer from its input or output decode thread, or end a payment session's
 * polling and close its unpaid trade. It can also copy the exit icon into the service's files
 * directory. Each task touches only the target it was built with, and UpdateOrPayTask queues the
 * payment case on the old session's executor.
 */
package app.dialog;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.alipay.api.request.AlipayTradeCloseRequest;
import com.alipay.api.response.AlipayTradeCloseResponse;
import com.autochips.carplayapp.R;
import com.example.autoservice.MainActivity;
import com.example.autoservice.SurfaceRenderer;
import com.example.autoservice.alipay.closeResult;
import com.example.autoservice.carplay.CarplayService;
import com.alipay.api.AlipayApiException;
import com.alipay.api.DefaultAlipayClient;
import com.google.gson.Gson;
import payment.PaymentSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class CleanupTask implements Runnable {
	public final int taskType;
	public final Object target;

	@Override
	public final void run() {
		switch (taskType)
		{
		case 0:
			{
				ImageButton bt = (ImageButton) target;
				bt.setVisibility(View.GONE);
				break;
			}
		case 1:
			{
				ProgressDialog pgd = (ProgressDialog) target;
				pgd.dismiss();
				break;
			}
		case 2:
			{
				SurfaceRenderer h = (SurfaceRenderer) target;
				// Undoes BitmapOrSurfaceTask's surface switch, so decoded frames go to the image
				// reader again.
				h.codec.setOutputSurface(h.imageReader.getSurface());
				break;
			}
		case 3:
			{
				SurfaceRenderer.DecodeInputThread t = (SurfaceRenderer.DecodeInputThread) target;
				// Both decode-thread cases stop the enclosing renderer through the thread's outer
				// reference.
				t.outer.stop();
				break;
			}
		case 4:
			{
				SurfaceRenderer.DecodeOutputThread t = (SurfaceRenderer.DecodeOutputThread) target;
				t.outer.stop();
				break;
			}
		case 5:
			{
				PaymentSession h = (PaymentSession) target;
				if (h.pollFuture != null)
				{
					// cancel(false) lets a poll that is already running finish but stops later
					// runs. Nulling the field keeps a repeated cleanup from cancelling twice.
					h.pollFuture.cancel(false);
					h.pollFuture = null;
				}
				// Close a trade that is still waiting for the buyer to pay
				if ("WAIT_BUYER_PAY".equals(h.tradeStatus))
				{
					String outTradeNo = h.outTradeNo;
					AlipayTradeCloseRequest alipayRequest = new AlipayTradeCloseRequest();
					// The request body is built by concatenation; for example, trade number A1
					// gives {"out_trade_no":"A1"}.
					alipayRequest.putOtherTextParam("biz_content", "{\"out_trade_no\":\"" + outTradeNo + "\"}");
					try
					{
						DefaultAlipayClient client = new DefaultAlipayClient(h.config);
						AlipayTradeCloseResponse response = client.execute(alipayRequest);
						Gson mapper = new Gson();
						closeResult result = mapper.fromJson(response.getBody(), closeResult.class);
						// Success is judged by the response, not by the parsed result. Failures
						// and API exceptions are only logged, and the session's fields stay
						// unchanged.
						if (response.isSuccess())
						{
							Log.i("xx", "关闭成功:" + result.getOutTradeNo() + "," + result.getOutTradeNo());
						}
						else
						{
							Log.w("xx", "关闭失败");
						}
					}
					catch (AlipayApiException e)
					{
						Log.w("xx", "关闭异常:" + e);
					}
				}
				break;
			}
		default:
			{
				CarplayService service = (CarplayService) target;
				// Copy the exit icon from the raw resources into the files directory once
				File out = new File(service.getFilesDir(), "icon_exit.png");
				if (!out.exists())
				{
					try (InputStream is = service.getResources().openRawResource(R.raw.icon_exit);
						 FileOutputStream fos = new FileOutputStream(out))
					{
						// Copies in 4096-byte blocks until read returns -1 at the end of the
						// stream.
						byte[] img = new byte[4096];
						for (;;)
						{
							int rd = is.read(img);
							if (rd > 0)
							{
								fos.write(img, 0, rd);
							}
							else
							{
								break;
							}
						}
					}
					catch (Exception e)
					{
						// a partial copy would pass the exists check above on every later start
						out.delete();
						// try-with-resources has already closed both streams by the time this
						// catch block runs.
						e.printStackTrace();
					}
				}
				break;
			}
		}
	}

	public CleanupTask(ProgressDialog p) {
		taskType = 1;
		target = p;
	}

	public CleanupTask(ImageButton b) {
		taskType = 0;
		target = b;
	}

	public CleanupTask(SurfaceRenderer.DecodeInputThread t) {
		taskType = 3;
		target = t;
	}

	public CleanupTask(SurfaceRenderer.DecodeOutputThread t) {
		taskType = 4;
		target = t;
	}

	public CleanupTask(SurfaceRenderer h) {
		taskType = 2;
		target = h;
	}

	public CleanupTask(PaymentSession h) {
		taskType = 5;
		target = h;
	}

	public CleanupTask(CarplayService s) {
		taskType = 6;
		target = s;
	}
}
