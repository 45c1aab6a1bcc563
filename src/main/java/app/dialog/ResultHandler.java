/*
 * Applies server results by kind. Kind 0 records a payment check and derives whether the paid
 * period is still running. Kind 1 downloads an APK offered by an update check. Kind 2 stores a
 * paid-device code and refreshes MainActivity. Results go to the "SP" preferences and the
 * ApDefaults statics.
 */
package app.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.example.autoservice.MainActivity;
import com.example.autoservice.androidauto.AndroidAutoService;
import com.example.autoservice.myApplication;
import com.example.autoservice.tools.Result;
import com.example.autoservice.tools.ResultCode;

import app.device.UpdateHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public final class ResultHandler implements AndroidAutoService.ResultCallback {
    public final int kind;
    public final Object context;

    public ResultHandler(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    /**
     * The Context constructor accepts any kind, and values other than 0 and 1 also reach the kind
     * 2 branch, which casts context to MainActivity.
     */
    public ResultHandler(MainActivity activity) {
        this.kind = 2;
        this.context = activity;
    }

    @Override
    public final void onResult(String s, Result result) {
        switch (this.kind) {
            case 0: {
                String tag = "Debug";
                Context paramContext = (Context) this.context;
                SharedPreferences.Editor editor = paramContext.getSharedPreferences("SP", 0).edit();
                ApDefaults.paymentChecked = true;
                myApplication.addLog(tag, "payment:" + s + "," + result, 1);
                if (result.getCode() == ResultCode.SUCCESS.code) {
                    // On a non-success code the earlier expiry date is kept, so a previously
                    // stored date still decides networkMfi.
                    ApDefaults.expiredDate = result.getExpiredDate();
                }

                // 1 while the expiry date has not passed yet
                int networkMfi = 0;
                if (!TextUtils.isEmpty(ApDefaults.expiredDate)) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

                    try {
                        // The parsed date is midnight at the start of the expiry day, so from that
                        // midnight on after() is true and the value is 0. A parse failure also
                        // leaves 0.
                        networkMfi = new Date().after(formatter.parse(ApDefaults.expiredDate)) ? 0 : 1;
                    } catch (Exception e) {
                    }
                }

                editor.putInt("networkmfi", networkMfi);
                editor.apply();
                break;
            }

            case 1: {
                Context c = (Context) this.context;
                int status = result.getCode().intValue();
                // Only status 1 leads to a download, and then the data map must carry apkUrl.
                if (status == 1) {
                    Map<?, ?> data = (Map<?, ?>) result.getData();
                    String url = (String) data.get("apkUrl");
                    if (!TextUtils.isEmpty(url) && url.endsWith(".apk")) {
                        // Passing a null listener means download progress is not reported here.
                        UpdateHelper.downloadFile(c, url, null);
                    }
                }
                break;
            }

            default: {
                MainActivity activity = (MainActivity) this.context;
                // substring(1) drops the first character: 1234 becomes "234", a single-digit code
                // gives an empty string, and a negative code just loses its minus sign.
                String code = Integer.toString(result.getCode().intValue()).substring(1);
                code += new String(UpdateHelper.buildPaidCode());
                SharedPreferences.Editor prefsEditor = activity.getSharedPreferences("SP", 0).edit();
                prefsEditor.putString("isPaidDevice", code);
                prefsEditor.apply();
                // Posting to the main handler makes RefreshTask run on its thread after the
                // preference edit has been applied.
                MainActivity.mainHandler.post(new RefreshTask(activity, 1));
                break;
            }
        }
    }
}
