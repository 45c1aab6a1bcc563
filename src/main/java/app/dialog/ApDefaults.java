package app.dialog;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.example.autoservice.MainActivity;

/**
 * The hotspot name/password pair (one pair for CarPlay, Android Auto and the settings dialog) and
 * the licence state of the order check; its instances are the cover fragment ({@link y2.CoverFragment}).
 */
public class ApDefaults extends Fragment {
    // initial values until myApplication reads SP etx_wifi_name / etx_wifi_pswd
    public static String apSsid = "AutoLink";
    public static String apPassword = "12345678";

    public static boolean paymentChecked;
    public static String expiredDate;

    public MainActivity activity;
    public Context context;
    public long lastClickTime;
    public int selectedButtonId;
}
