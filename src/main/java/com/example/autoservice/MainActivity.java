/*
 * Hosts the video surface for one of three projection services (CarPlay, Android Auto or
 * AirPlay-style screen mirroring). When no session is active it shows a cover fragment instead of
 * the surface. Lifecycle callbacks start the saved service and post refreshRunnable, which waits
 * for ProjectionService.instance, reports the visible window frame and switches between cover and
 * surface. Surface, touch and key events are then forwarded to that instance. A static
 * MainHandler, holding this activity only through a weak reference, runs the timed work: purchase
 * and ad prompts, location polling, FPS readouts, brightness-driven night mode and service
 * restarts. The "SP" preferences file holds the shared settings and registration state.
 */
package com.example.autoservice;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import c3.QrCodeGenerator;

import app.device.UpdateHelper;
import app.dialog.AdjustDialogClickListener;
import app.dialog.CleanupTask;
import app.dialog.DialogFactory;
import app.dialog.DismissHandler;
import app.dialog.HandlerPostListener;
import app.dialog.MainButtonListener;
import app.dialog.PrivacyDialogListener;
import app.dialog.ProgressChromeClient;
import app.dialog.ReloadWebViewClient;
import app.dialog.ShowButtonTask;
import app.dialog.TextAppender;
import app.dialog.UpdateCheckTask;
import app.dialog.UpdateOrPayTask;

import com.autochips.carplayapp.R;
import com.example.autoservice.airscreen.AirScreenService;
import com.example.autoservice.androidauto.AndroidAutoService;
import com.example.autoservice.carplay.CarplayService;
import com.google.android.projection.protocol.VideoSink;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import payment.PaymentSession;

import y2.AudioChannelClickListener;
import y2.CoverFragment;
import y2.FrameStats;
import y2.OrderCheckAndInsetsListener;

/**
 * Also listens to its own "SP" preferences, so that writes from the register dialog or elsewhere
 * update the pay button immediately.
 */
public class MainActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Built in onCreate from the package name before usbReceiver is registered for it, so
     * onReceive can compare against it.
     */
    public static String upgradeNotificationAction;
    public static String pendingText = "";
    public static String bluetoothStatus = "";
    public MediaPlayer mediaPlayer;
    public SurfaceView surfaceView;
    public EditText logView;
    /**
     * Created only when "uimode_night" is false at onCreate; otherwise it stays null and onDestroy
     * skips unregistering it.
     */
    public BrightnessObserver brightnessObserver = null;
    /**
     * lastBackKeyTime and backKeyPending implement the double-press back detection in
     * dispatchKeyEvent.
     */
    public long lastBackKeyTime = 0;
    public boolean backKeyPending = false;
    /**
     * The surface's layout-defined params, captured in onResume; switchCoverFragment(2) restores
     * them after changeSurfaceSize has replaced them with fixed sizes.
     */
    public ViewGroup.LayoutParams surfaceParams;
    public Rect windowRect;
    /**
     * switchService starts the service this id selects; any id other than the Airplay and
     * Androidauto buttons starts CarPlay.
     */
    public int serviceButtonId = R.id.ButtonAirplay;//carplay,airplay,androidauto 保存在preferences
    /**
     * Last seen system dark state, set in onResume and compared in onConfigurationChanged to
     * detect a real day/night transition.
     */
    public boolean nightMode = false;
    public boolean firstResume = true;
    /**
     * Static so it outlives activity instances; onCreate points activityRef at the current
     * activity and onDestroy clears it, so messages arriving after destruction are ignored.
     */
    public final static MainHandler mainHandler = new MainHandler();
    /**
     * When true, both connect paths make tx_fps visible and start the self-repeating TYPE_FPS
     * message.
     */
    public static boolean fpsEnabled = false;
    /**
     * While keyDialog is non-null, the back key closes it instead of reaching the projection
     * service.
     */
    public AlertDialog pendingDialog, connectingDialog, keyDialog, messageDialog;
    public AlertDialog registerDialog = null;
    /**
     * Bound by showRegisterDialog and nulled by TYPE_CLOSE_REGISTER; every PasswordWatcher reads
     * all eight to assemble the code.
     */
    public EditText passwordField1, passwordField2, passwordField3, passwordField4,
            passwordField5, passwordField6, passwordField7, passwordField8;
    /**
     * onCreate requests this whole array in one call as soon as any single entry is found denied.
     */
    public final String[] requiredPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_SECURE_SETTINGS,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Serves two actions: the upgrade notification installs the APK named in the "filename" extra,
     * and USBKEY_AUTH refreshes the pay button and opens the register dialog when the device is
     * not paid.
     */
    public final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (upgradeNotificationAction.equals(intent.getAction())) {
                String file = intent.getStringExtra("filename");
                UpdateHelper.installApk(context, new File(file));
            } else if ("com.android.usb.USBKEY_AUTH".equals(intent.getAction())) {
                boolean isRegister = UpdateHelper.isPaidDevice(getApplicationContext());
                ImageButton btn = findViewById(R.id.button_pay);
                btn.setVisibility((isRegister) ? View.GONE : View.VISIBLE);
                if (!isRegister) showRegisterDialog();
            }
        }
    };
    public AlertDialog buyDialog = null;
    public PaymentSession paymentSession = null;
    public AlertDialog infoDialog, tipDialog;
    /**
     * Selects the whole content of a field when it gains focus, so the next typed character
     * replaces the old one; with PasswordWatcher moving focus, typing runs field by field.
     */
    public final View.OnFocusChangeListener focusSelector = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                EditText t = (EditText) v;
                t.setSelection(0, t.getText().toString().length());
            }
        }
    };
    /**
     * The order of this array is the order in which PasswordWatcher advances focus.
     */
    public final int[] passwordIds = {R.id.editTextTextPassword1,
            R.id.editTextTextPassword2, R.id.editTextTextPassword3,
            R.id.editTextTextPassword4,
            R.id.editTextTextPassword5, R.id.editTextTextPassword6,
            R.id.editTextTextPassword7,
            R.id.editTextTextPassword8};
    public TextView fpsView, infoView, tipView;
    /**
     * Lets setArrowVisible restart the flash animation only on an actual change of state.
     */
    public boolean arrowVisible = false;
    /**
     * Run after resume, service switches and restarts. While the service instance does not exist
     * yet, it reposts itself every 120 ms until it appears.
     */
    public final Runnable refreshRunnable = new Runnable() {
        private boolean getServiceState() {
            ProjectionService ctl = ProjectionService.instance;
            if (ctl == null) {
                mainHandler.removeCallbacks(refreshRunnable);
                mainHandler.postDelayed(refreshRunnable, 120);
                return false;
            }
            // Read only for the diagnostic log line below.
            boolean fullscreen = MainActivity.this.getSharedPreferences("SP", 0).getInt("key_fullscreen", 0) > 0;
            View bottomView = MainActivity.this.findViewById(R.id.cover_fragment);
            Rect r = new Rect();
            // The visible display frame of the window is the area handed to the service as the
            // projection size.
            bottomView.getWindowVisibleDisplayFrame(r);
            String info = r.toString() + "," + systemBarInsets + "," + cutoutInsets + ",fullscreen:" + fullscreen;
            myApplication.addLog("Debug", info, 1);
            Log.i("MainActivity", info);
            // A top offset under 150 px with no top cutout inset is dropped so the frame starts at
            // 0; for example top 48 becomes 0, while 200 is kept.
            if (r.top < 150 && cutoutInsets.top == 0) r.top = 0;
            windowRect = new Rect(r);
            // Hands over the ConnectionListener with the frame; onPause makes the same call with
            // nulls to withdraw both.
            ctl.onSurfaceSizeChanged(connectionListener, r);
            ctl.setVideoFocus(VideoSink.VIDEO_FOCUS_PROJECTED);

            boolean isOnService = ctl.isProjectionActive();
            Log.i("MainActivity", "on Service: connected=" + isOnService + ",windos=" + windowRect.toString());
            myApplication.appendLog(windowRect.toString() + ", size:" + windowRect.width() + "x" + windowRect.height());
            // Any pending dialog is dismissed on every refresh, whether or not a session is
            // active.
            if (pendingDialog != null) {
                pendingDialog.dismiss();
                pendingDialog = null;
            }
            // Repeats the steps of ConnectionListener.onConnected (cover, prompts, FPS, surface
            // size, night mode), so resuming into a running session restores the projected view
            // without a new connect callback.
            if (isOnService) {
                switchCoverFragment(1);
                // Messages 1 and 9 are TYPE_PENDING_BUY and TYPE_SHOW_ADS: the buy dialog after 3
                // s and the ad cycle after 11 s. Removing them first keeps repeated refreshes from
                // stacking duplicates.
                if (!UpdateHelper.isPaidDevice(getApplicationContext()) && !UpdateHelper.isNetworkMfi(getApplicationContext())) {
                    mainHandler.removeMessages(1);
                    mainHandler.sendEmptyMessageDelayed(1, 3000);
                    mainHandler.removeMessages(9);
                    mainHandler.sendEmptyMessageDelayed(9, 11000);
                }
                if (fpsEnabled) {
                    fpsView = findViewById(R.id.tx_fps);
                    fpsView.setVisibility(View.VISIBLE);
                    mainHandler.sendEmptyMessageDelayed(MainHandler.TYPE_FPS, 1000);
                }
                // True for every service except CarplayService, Android Auto included; it becomes
                // the crop flag of changeSurfaceSize.
                boolean isAirPlay = !(ctl instanceof CarplayService);
                changeSurfaceSize(ctl.getDisplaySize(), isAirPlay);
                applyNightMode(ctl);
            } else {
                switchCoverFragment(2);
            }
            return isOnService;
        }

        public void run() {
            getServiceState();
        }
    };
    /**
     * When set, onDestroy ends the whole process with System.exit(0).
     */
    public boolean exitOnDestroy = false;
    /**
     * Logged and used by refreshRunnable; cutoutInsets.top decides whether a small top offset is
     * dropped.
     */
    public Insets systemBarInsets, cutoutInsets;
    /**
     * Incremented by each TYPE_SHOW_CONNECTING message and shown in the connecting dialog's title.
     */
    public int connectAttempts = 0;
    /**
     * When non-null, dispatchKeyEvent consumes every non-volume key and passes only ACTION_DOWN
     * events to it.
     */
    public KeyInterceptor keyInterceptor = null;
    /**
     * Returns true in every case, so touches on the surface are consumed even when no service
     * exists.
     */
    public final View.OnTouchListener videoTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent e) {
            final ProjectionService ctl = ProjectionService.instance;
            if (ctl != null) ctl.onMotionEvent(e);
            return true;
        }
    };
    public final ConnectionListener connectionListener = new ConnectionListener();
    /**
     * Index 0 holds the latest brightness reading and index 1 the previous one; a zero in either
     * slot means no reading yet and blocks the threshold calculation.
     */
    public int[] brightnessHistory = {0, 0};
    public int pendingModeA = 3;
    public int pendingModeB = 3;
    public Button payButton = null;
    /**
     * Added to the surface holder in onResume; it routes the surface's lifetime to the projection
     * service.
     */
    public final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        public void surfaceCreated(SurfaceHolder holder) {
            holder.setFormat(ImageFormat.YUV_420_888);
        }

        // Every size or format change hands the live surface and its frame to the service.
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.v("MainActivity", "surfaceChanged holder: " + holder + ", format: " + format + ", width: " + width + ", height: " + height);
            ProjectionService ctl = ProjectionService.instance;
            if (ctl != null) ctl.onSurfaceReady(holder.getSurface(), holder.getSurfaceFrame());
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i("MainActivity", "surfaceDestroyed holder: " + holder);
            ProjectionService ctl = ProjectionService.instance;
            // Nulls tell the service the surface is gone, so it is not handed a released surface.
            if (ctl != null) ctl.onSurfaceReady(null, null);
        }
    };

    /**
     * Shows or hides the progress bar and disables the three service buttons while it is visible,
     * so the user cannot switch service mid-connect.
     */
    public static void setProgressVisible(MainActivity mainActivity, boolean visible, String text) {
        ProgressBar bar = mainActivity.findViewById(R.id.progressBar);
        if (visible) {
            bar.setVisibility(View.VISIBLE);
        } else {
            bar.setVisibility(View.GONE);
        }
        Fragment coverFragment = mainActivity.getSupportFragmentManager().findFragmentById(R.id.cover_fragment);
        // The buttons are touched only when the cover fragment exists and has a view, since it is
        // removed while projecting.
        if (coverFragment != null && coverFragment.getView() != null) {
            CoverFragment cover = (CoverFragment) coverFragment;
            cover.carplayButton.setEnabled(!visible);
            cover.androidAutoButton.setEnabled(!visible);
            cover.airplayButton.setEnabled(!visible);
        }
    }

    /**
     * Sizes the surface to the service's display size and pins it to the parent's top-left corner,
     * shifted by the margins. For example x=20, y=0 moves it 20 px right. It needs a live
     * ProjectionService.instance.
     */
    public static void adjustVideoSize(MainActivity mainActivity, int x, int y) {
        Point size = ProjectionService.instance.getDisplaySize();
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(size.x, size.y);
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.leftMargin = x;
        params.topMargin = y;
        mainActivity.surfaceView.setLayoutParams(params);

        Log.i("MainActivity", "manualAdjVideoSize to " + x + "," + y);
    }

    /**
     * Called after a full eight-character code is typed. It updates the register dialog's message
     * and hides its spinner on either outcome. Only on success does it hide the pay button, cancel
     * queued buy and ad messages, close the buy dialog, swap code entry for an OK button, and
     * notify the service.
     */
    public final void refreshRegistration() {
        boolean isRegistered = UpdateHelper.isPaidDevice(getApplicationContext());
        if (registerDialog != null) {
            TextView message = registerDialog.findViewById(R.id.register_msg);
            message.setText(isRegistered ? R.string.register_success : R.string.register_failure);
            ProgressBar bar = registerDialog.findViewById(R.id.register_progress);
            bar.setVisibility(View.GONE);
        }
        if (isRegistered) {
            ImageButton btn = findViewById(R.id.button_pay);
            btn.setVisibility(View.GONE);
            mainHandler.removeMessages(MainHandler.TYPE_PENDING_BUY);
            mainHandler.removeMessages(MainHandler.TYPE_SHOW_ADS);
            if (buyDialog != null) {
                buyDialog.dismiss();
                buyDialog = null;
            }
            if (registerDialog != null) {
                Button btnOk = registerDialog.findViewById(R.id.button2);
                LinearLayout passText = registerDialog.findViewById(R.id.passText);
                passText.setVisibility(View.GONE);
                btnOk.setVisibility(View.VISIBLE);
                btnOk.setOnClickListener(HandlerPostListener.closeRegisterDialog);
            }
        }
        ProjectionService ctl = ProjectionService.instance;
        if (ctl != null) {
            if (isRegistered) ctl.onRegistered();
        }
    }

    /**
     * Replaces any open register dialog with a fresh one. Each of the eight code fields gets its
     * own PasswordWatcher tagged with its id, plus the select-all focus listener.
     */
    public void showRegisterDialog() {
        if (registerDialog != null) registerDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        registerDialog = DialogFactory.createDialog(MainActivity.this, R.layout.register_layout, null,
                builder, false);
        registerDialog.setCanceledOnTouchOutside(false);
        // The dialog is shown before its window and child views are looked up, because an
        // AlertDialog builds its content on first show.
        registerDialog.show();
        Window window = registerDialog.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        passwordField1 = registerDialog.findViewById(R.id.editTextTextPassword1);
        passwordField1.addTextChangedListener(new PasswordWatcher(R.id.editTextTextPassword1));
        passwordField1.setOnFocusChangeListener(focusSelector);
        passwordField2 = registerDialog.findViewById(R.id.editTextTextPassword2);
        passwordField2.addTextChangedListener(new PasswordWatcher(R.id.editTextTextPassword2));
        passwordField2.setOnFocusChangeListener(focusSelector);
        passwordField3 = registerDialog.findViewById(R.id.editTextTextPassword3);
        passwordField3.addTextChangedListener(new PasswordWatcher(R.id.editTextTextPassword3));
        passwordField3.setOnFocusChangeListener(focusSelector);
        passwordField4 = registerDialog.findViewById(R.id.editTextTextPassword4);
        passwordField4.addTextChangedListener(new PasswordWatcher(R.id.editTextTextPassword4));
        passwordField4.setOnFocusChangeListener(focusSelector);
        passwordField5 = registerDialog.findViewById(R.id.editTextTextPassword5);
        passwordField5.addTextChangedListener(new PasswordWatcher(R.id.editTextTextPassword5));
        passwordField5.setOnFocusChangeListener(focusSelector);
        passwordField6 = registerDialog.findViewById(R.id.editTextTextPassword6);
        passwordField6.addTextChangedListener(new PasswordWatcher(R.id.editTextTextPassword6));
        passwordField6.setOnFocusChangeListener(focusSelector);
        passwordField7 = registerDialog.findViewById(R.id.editTextTextPassword7);
        passwordField7.addTextChangedListener(new PasswordWatcher(R.id.editTextTextPassword7));
        passwordField7.setOnFocusChangeListener(focusSelector);
        passwordField8 = registerDialog.findViewById(R.id.editTextTextPassword8);
        passwordField8.addTextChangedListener(new PasswordWatcher(R.id.editTextTextPassword8));
        passwordField8.setOnFocusChangeListener(focusSelector);

        ImageView qrCode = registerDialog.findViewById(R.id.qrcode);
        String versionCode = myApplication.versionCode;
        // The QR payload carries the user id, app version, default locale language and country
        // (e.g. language=en&country=US) and the short daylight-time zone name.
        String uriPara = "userId=" + UpdateHelper.getUserId() + "&appVersionCode="
                + versionCode
                + "&language=" + Locale.getDefault().getLanguage()
                + "&country=" + Locale.getDefault().getCountry()
                + "&timezone=" + TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT);
        // The QR bitmap is rendered at 220 by 220 pixels.
        Bitmap bmpQR = QrCodeGenerator.encode("https://shop.example/szt/paypal/url?" + uriPara, 220, 220);
        qrCode.setImageBitmap(bmpQR);

        ImageButton btnCancel = registerDialog.findViewById(R.id.button_close);
        btnCancel.setOnClickListener(HandlerPostListener.closeRegisterDialog);
        // One second after opening, OrderCheckAndInsetsListener in mode 0 runs on UpdateHelper's
        // scheduler rather than on the UI thread.
        UpdateHelper.scheduler.schedule(new OrderCheckAndInsetsListener(this, 0), 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Maps the stored service name to a button id. Because default shares the "airplay" branch, a
     * missing or unknown value such as "foo" yields ButtonAirplay, while "carplay" yields
     * ButtonCarplay.
     */
    public static int getSavedServiceId(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("SP", MODE_PRIVATE);
        String serviceName = sp.getString("airplay_androidauto", "airplay");
        switch (serviceName) {
            default:
            case "airplay":
                return R.id.ButtonAirplay;
            case "carplay":
                return R.id.ButtonCarplay;
            case "androidauto":
                return R.id.ButtonAndroidauto;
        }
    }

    /**
     * Opens a non-cancelable channel picker two thirds of the screen wide, e.g. 1280 px on a 1920
     * px display. It can only be left through its close button, which uses PrivacyDialogListener
     * in mode 3.
     */
    public final void showAudioChannelDialog(int audioId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = LayoutInflater.from(this).inflate(R.layout.audio_chaannel_layout, null);
        builder.setView(layout);
        builder.setCancelable(false);
        final AlertDialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();

        final int width = getResources().getDisplayMetrics().widthPixels;
        dlg.getWindow().setLayout(width * 2 / 3, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button button = dlg.findViewById(R.id.button_close);
        button.setOnClickListener(new PrivacyDialogListener(this, dlg, 3));

        final int[] channelButtonIds = {R.id.button0,
                R.id.button1, R.id.button2, R.id.button3, R.id.button4,
                R.id.button5, R.id.button6, R.id.button7, R.id.button8,
                R.id.button9, R.id.button10, R.id.button11, R.id.button12,
                R.id.button13, R.id.button14, R.id.button15, R.id.button16,
                R.id.button17,
        };

        // One listener serves all eighteen channel buttons; it receives the id array and audioId,
        // so it can tell which button was pressed.
        final View.OnClickListener listener = new AudioChannelClickListener(this, channelButtonIds, audioId);
        for (int i = 0; i < channelButtonIds.length; i++) {
            button = dlg.findViewById(channelButtonIds[i]);
            button.setOnClickListener(listener);
        }
    }

    /**
     * Only starts or stops the arrow animation on a change of state. The interpolator turns each
     * cycle into two short pulses.
     */
    public void setArrowVisible(boolean visible) {
        if (arrowVisible != visible) {
            final Animation animation = AnimationUtils.loadAnimation(this, R.anim.arrow_flash);
            animation.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    // Output is 1 for inputs below 0.08 or between 0.16 and 0.24, and 0 otherwise:
                    // 0.05 gives 1, 0.1 gives 0, 0.2 gives 1, and 0.5 gives 0.
                    double delta = 0.08;
                    return (input < delta ||
                            (input > delta * 2 && input < delta * 3)
                    ) ? 1.0f : 0.0f;
                }
            });
            ImageView arrow = findViewById(R.id.button_arrow);
            if (visible) {
                arrow.setVisibility(View.VISIBLE);
                arrow.setAnimation(animation);
            } else {
                arrow.setVisibility(View.GONE);
                arrow.clearAnimation();
            }
        }
        arrowVisible = visible;
    }

    /**
     * Mode 2 shows the cover and hides the surface; mode 1 removes the cover and shows the
     * surface. Any other value commits an empty transaction.
     */
    public final void switchCoverFragment(int which) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        Fragment fragment = fm.findFragmentById(R.id.cover_fragment);
        if (which == 2) {
            if (fragment == null) {
                trans.add(R.id.cover_fragment, new CoverFragment());
            }
            if (surfaceView != null) {
                // Restoring the original params before hiding means the next session starts from
                // the layout's size. The null check covers onCreate, which runs before onResume
                // assigns surfaceView.
                surfaceView.setLayoutParams(surfaceParams);
                surfaceView.setVisibility(View.GONE);
            }
        } else if (which == 1) {
            if (fragment != null) {
                trans.remove(fragment);
            }

            surfaceView.setVisibility(View.VISIBLE);
            ProgressBar bar = findViewById(R.id.progressBar);
            bar.setVisibility(View.GONE);

        }
        // commitAllowingStateLoss is used because this runs from handler callbacks and service
        // callbacks, which can arrive after the activity state is saved, when a plain commit
        // throws.
        trans.commitAllowingStateLoss();
    }

    /**
     * When "uimode_night" is set, the result follows the system dark theme. Otherwise a positive
     * brightness threshold decides: with threshold 100 and brightness 80 the screen counts as dim,
     * so it is night. Mode 10 inverts either answer, and with no threshold the result is day.
     * Brightness defaults to 125 if the setting cannot be read.
     */
    public boolean isNightMode() {
        int light = Settings.System.getInt(getContentResolver(), "screen_brightness", 125);
        SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
        int threshold = sp.getInt("brightness_threshold", 0);
        int mode = sp.getInt("key_nightMode", 0);
        boolean uiMode = sp.getBoolean("uimode_night", false);
        Log.i("MainActivity", "isNightMode:brightness=" + light + ",threshold=" + threshold + ",uiNight=" + uiMode + ",nightMode=" + mode);
        if (uiMode) {
            return (mode == 10) ? !isSystemDark() : isSystemDark();
        } else if (threshold > 0) {
            boolean dim = light < threshold;

            return (mode == 10) ? !dim : dim;
        } else
            return false;
    }

    /**
     * Stops all three services before starting the chosen one, so only one runs.
     */
    public void switchService(int buttonId) {
        stopService(new Intent(this, AndroidAutoService.class));
        stopService(new Intent(this, AirScreenService.class));
        stopService(new Intent(this, CarplayService.class));

        String name;
        Intent intent;
        serviceButtonId = buttonId;
        if (buttonId == R.id.ButtonAndroidauto) { //androidAuto
            name = "androidauto";
            intent = new Intent(MainActivity.this, AndroidAutoService.class);
        } else if (buttonId == R.id.ButtonAirplay) { //airplay
            name = "airplay";
            intent = new Intent(MainActivity.this, AirScreenService.class);
        } else {
            name = "carplay";
            intent = new Intent(MainActivity.this, CarplayService.class);
        }
        // On API 26 and later startForegroundService is used, which obliges the started service to
        // enter the foreground.
        if (Build.VERSION.SDK_INT >= 26) startForegroundService(intent);
        else startService(intent);
        SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        // Persisted under the key that getSavedServiceId reads, so the next launch starts the same
        // service.
        ed.putString("airplay_androidauto", name);
        ed.apply();

        // The refresh is reposted 120 ms later (20*6), giving the new service time to publish its
        // instance.
        mainHandler.removeCallbacks(refreshRunnable);
        mainHandler.postDelayed(refreshRunnable, 20 * 6);
    }

    /**
     * Shows a privacy text at three quarters of the screen in each dimension. Accepting stores
     * "privacy" as 999, starts the log service and logs the device build fields. Refusing opens a
     * second confirmation whose buttons use PrivacyDialogListener in modes 0 and 1.
     */
    public void showPrivacyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        final View layout = inflater.inflate(R.layout.ads_layout, null);
        builder.setView(layout);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.privacy_accetp,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences preferences = getSharedPreferences("SP", MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("privacy", 999);
                        editor.apply();
                        myApplication.initLogService(getApplicationContext());
                        myApplication.addLog("devinfo", collectBuildInfo(), 1);
                    }
                });
        builder.setNegativeButton(R.string.privacy_refuse,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        final MainActivity root = MainActivity.this;
                        AlertDialog.Builder builder = new AlertDialog.Builder(root);
                        AlertDialog yesnoDlg = DialogFactory.createDialog(root, R.layout.install_dialog, null,
                                builder, false);
                        yesnoDlg.setCanceledOnTouchOutside(false);
                        yesnoDlg.show();
                        Window window = yesnoDlg.getWindow();
                        window.setBackgroundDrawableResource(android.R.color.transparent);
                        window.setWindowAnimations(R.style.dialog_style);
                        Button cancel = yesnoDlg.findViewById(R.id.bt_cancel);
                        cancel.setText(R.string.privacy_refuse);
                        cancel.setOnClickListener(new PrivacyDialogListener(root, yesnoDlg, 0));
                        Button ok = yesnoDlg.findViewById(R.id.bt_ok);
                        ok.setText(R.string.privacy_accetp);
                        ok.setOnClickListener(new PrivacyDialogListener(root, yesnoDlg, 1));
                        TextView title = yesnoDlg.findViewById(R.id.tx_title);
                        title.setText(R.string.privacy_title);
                        TextView message = yesnoDlg.findViewById(R.id.tx_content);
                        message.setText(R.string.privacy_message);
                    }
                });
        AlertDialog alertDlg = builder.create();
        alertDlg.setCanceledOnTouchOutside(false);
        alertDlg.show();
        Window window = alertDlg.getWindow();

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        window.setLayout(width * 3 / 4, height * 3 / 4);
        WebView webview = alertDlg.findViewById(R.id.webview);

        File destDir = getFilesDir();
        File file = new File(destDir, "privacy_law.html");
        // The HTML is copied from the raw resource into app storage only when no copy exists yet,
        // so an existing file is reused as is.
        if (!file.exists()) {
            byte[] buf = new byte[4096];
            OutputStream os;
            InputStream is;
            int len;
            try {
                is = getResources().openRawResource(R.raw.privacy_law);
                os = new FileOutputStream(file);
                while ((len = is.read(buf)) > 0) os.write(buf, 0, len);
                os.close();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The WebView loads the copy through a file URL.
        webview.loadUrl("file://" + file);
    }

    /**
     * Masks uiMode down to its night bits, so only UI_MODE_NIGHT_YES counts as dark and undefined
     * reads as day.
     */
    public final boolean isSystemDark() {
        int off = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return off == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Does nothing unless system-theme or backlight night mode is enabled. Modes 0 and 10 compute
     * the state through isNightMode, sending 2 for night and 1 for day; modes 1 and 2 are forced
     * as stored; any other mode sends nothing. Example: mode 0 with a dark system theme sends 2.
     */
    public final void applyNightMode(final ProjectionService ctl) {
        final SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
        final int spMode = sp.getInt("key_nightMode", 0);
        final boolean uiNight = sp.getBoolean("uimode_night", false);
        final boolean backLightNight = sp.getBoolean("backlight_night", false);
        if (uiNight || backLightNight) {
            switch (spMode) {
                case 10:
                case 0:
                    ctl.setNightMode(isNightMode() ? 2 : 1);
                    break;
                case 1:
                case 2:
                    ctl.setNightMode(spMode);
                    break;
            }
        }
    }

    /**
     * Checks run in this order: an open keyDialog takes back, volume keys go to the system, then
     * the interceptor, then the projection session. With no session, keys take normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyDialog != null && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                keyDialog.dismiss();
                keyDialog = null;
            }
            // Returning false without calling super means the back event reaches no view or
            // activity handler while the dialog is open.
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return super.dispatchKeyEvent(event);
        }

        if (keyInterceptor != null) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) keyInterceptor.handleKey(event);
            return true;
        }
        ProjectionService ctl = ProjectionService.instance;
        boolean isOnService = (ctl != null && ctl.isProjectionActive());
        // During projection a single back press goes to the phone, while a quick second press
        // reaches the activity so the user can leave.
        if (isOnService && (keyCode == KeyEvent.KEYCODE_BACK)) { //back key
            int action = event.getAction();
            if (action == KeyEvent.ACTION_DOWN) {
                long time = SystemClock.elapsedRealtime();
                long interval = time - lastBackKeyTime;
                lastBackKeyTime = time;
                backKeyPending = false;
                // Example: presses at t=1000 ms and t=1300 ms are 300 ms apart, so the second DOWN
                // and its matching UP go to super. A press after a longer gap clears
                // backKeyPending and goes to the service.
                if (interval < 500) {
                    backKeyPending = true;
                    return super.dispatchKeyEvent(event);
                }
            }
            if (action == KeyEvent.ACTION_UP && backKeyPending) {
                return super.dispatchKeyEvent(event);
            }
        }

        // During a session the service decides whether the key was consumed.
        return isOnService ? ctl.onKeyEvent(event) : super.dispatchKeyEvent(event);

    }

    /**
     * Only the defined day and night values are handled; an undefined night mode leaves state
     * untouched.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        myApplication.appendLog("newConfig:" + newConfig.toString());
        myApplication.addLog("Verbose", "newConfig:" + newConfig.toString(), 1);
        switch (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_NO:
            case Configuration.UI_MODE_NIGHT_YES:
                boolean b = (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
                if (nightMode != b) {
                    SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    // Any real transition turns "uimode_night" on for good. From then on
                    // isNightMode follows the system theme, and later launches skip the brightness
                    // observer.
                    editor.putBoolean("uimode_night", true);
                    editor.apply();
                    final ProjectionService ctl = ProjectionService.instance;
                    if (ctl != null) applyNightMode(ctl);
                }
                nightMode = b;
                break;
        }
    }

    /**
     * Window flags are set before setContentView, as requestWindowFeature must be called before
     * content is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
        // Defaults to 1, so the status bar is hidden unless the preference is explicitly 0.
        int mode = sp.getInt("key_hide_statusbar", 1);
        if (mode > 0) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        } else {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Short-edges mode lets content extend into the display cutout on API 28 and later.
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(params);
        }
        // Keeps the screen on while this activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        sp = getSharedPreferences("SP", MODE_PRIVATE);
        mode = sp.getInt("key_fullscreen", 0);
        if (mode > 0) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            lp.systemUiVisibility = 5890;
            getWindow().setAttributes(lp);
        }
        setContentView(R.layout.activity_main);
        // The handler gets its activity reference only after the layout exists, so messages it
        // handles can find views.
        mainHandler.activityRef = new WeakReference<>(this);
        View interceptRoot = getWindow().getDecorView();
        ViewCompat.setOnApplyWindowInsetsListener(interceptRoot, new OrderCheckAndInsetsListener(this, 1));
        serviceButtonId = getSavedServiceId(getApplicationContext());

        ProjectionService ctl = ProjectionService.instance;
        // When a session is already active, the cover is not added; the refresh posted from
        // onResume shows the surface instead.
        if (ctl == null || !ctl.isProjectionActive())
            switchCoverFragment(2); //show fragment CoverFragment

        String version = "onCreate(): app VersionCode:" + myApplication.versionCode + ", VersionName:" + myApplication.versionName;
        Log.i("MainActivity", version);
        sp = this.getSharedPreferences("SP", MODE_PRIVATE);
        // The brightness observer is only needed when night mode does not follow the system theme.
        if (!sp.getBoolean("uimode_night", false)) {
            brightnessObserver = new BrightnessObserver(mainHandler, this);
        }
        sp.registerOnSharedPreferenceChangeListener(this);
        upgradeNotificationAction = getPackageName() + ".upgrade.notification";
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.usb.USBKEY_AUTH");
        // The same receiver is registered twice: USBKEY_AUTH openly, and the upgrade action as not
        // exported so only this app can send it. The single unregisterReceiver in onDestroy
        // removes both.
        this.registerReceiver(usbReceiver, filter);
        IntentFilter upgradeFilter = new IntentFilter();
        upgradeFilter.addAction(upgradeNotificationAction);
        ContextCompat.registerReceiver(this, usbReceiver, upgradeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        for (String p : requiredPermissions) {
            int ret = ContextCompat.checkSelfPermission(this, p);
            if (ret == PackageManager.PERMISSION_DENIED) {
                // Requests the whole array with request code 1 and stops scanning after the first
                // denied permission.
                ActivityCompat.requestPermissions(this, requiredPermissions, 1);
                break;
            }
        }
    }

    /**
     * Undoes what onCreate registered: the observer, the handler's reference, the queued handler
     * work, the receiver and the preference listener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (brightnessObserver != null) {
            ContentResolver resolver = getContentResolver();
            resolver.unregisterContentObserver(brightnessObserver);
        }
        mainHandler.activityRef = new WeakReference<>(null);
        // Passing null clears every pending message and runnable, so no delayed task touches a
        // destroyed activity.
        mainHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(usbReceiver);

        SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
        sp.unregisterOnSharedPreferenceChangeListener(this);
        if (registerDialog != null) {
            registerDialog.dismiss();
            registerDialog = null;
        }
        if (exitOnDestroy) System.exit(0);

    }

    /**
     * Stops the refresh, hands video focus back to the phone and withdraws the surface bounds
     * given by refreshRunnable.
     */
    @Override
    public void onPause() {
        super.onPause();

        Log.i("MainActivity", "onPause():" + this);
        myApplication.addLog("Debug", "onPause():" + this, 1);
        ProjectionService ctl = ProjectionService.instance;
        if (ctl != null) {
            mainHandler.removeCallbacks(refreshRunnable);
            ctl.setVideoFocus(VideoSink.VIDEO_FOCUS_NATIVE);
            ctl.onSurfaceSizeChanged(null, null);
        }
    }

    /**
     * Re-binds the surface, its callback and touch listener, and records the layout params on
     * every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("MainActivity", "onResume():" + this);
        myApplication.addLog("Debug", "onResume():" + this, 1);
        surfaceView = findViewById(R.id.surface);
        surfaceParams = surfaceView.getLayoutParams();
        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(surfaceCallback);
        surfaceView.setOnTouchListener(videoTouchListener);
        nightMode = isSystemDark();
        // The pay button appears when there is no license and no network MFI; a later preference
        // change can hide it again through onSharedPreferenceChanged.
        if (UpdateHelper.getLicense(getApplicationContext()) == null && !UpdateHelper.isNetworkMfi(getApplicationContext())) {
            ImageButton btn = findViewById(R.id.button_pay);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(HandlerPostListener.showBuyDialog);
        }
        ProjectionService ctl = ProjectionService.instance;
        // With no service running, the saved service is started and an update check is scheduled 2
        // s later.
        if (ctl == null) {
            mainHandler.postDelayed(new UpdateCheckTask(this, 0), 2000);
            switchService(serviceButtonId);
        }
        SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
        boolean fullscreen = sp.getInt("key_fullscreen", 0) > 0;
        // Resuming into an active fullscreen session after the first resume waits 600 ms (20*30);
        // every other case waits 100 ms (20*5).
        int delay = (ctl != null && ctl.isProjectionActive() && fullscreen && !firstResume) ? 20 * 30 : 20 * 5;
        mainHandler.removeCallbacks(refreshRunnable);
        mainHandler.postDelayed(refreshRunnable, delay);

        firstResume = false;
        // Location polling restarts 5 s after each resume, with any earlier pending poll removed
        // first.
        mainHandler.removeMessages(MainHandler.TYPE_GET_LOCATION);
        mainHandler.sendEmptyMessageDelayed(MainHandler.TYPE_GET_LOCATION, 5000);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.i("MainActivity", "onWindowFocusChanged() " + hasFocus);
    }

    /**
     * Sizes the surface to the given size, anchored at the parent's top-left. With crop it is also
     * tied to the end and bottom, so ConstraintLayout centres it: an 800x480 surface in a 1280x720
     * parent sits at offset 240,120.
     */
    public void changeSurfaceSize(Point size, boolean crop) {
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(size.x, size.y);
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;

        if (crop) {
            params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        }
        params.leftMargin = 0;
        params.topMargin = 0;
        surfaceView.setLayoutParams(params);
        Log.i("MainActivity", "ChangeSurfaceSize to " + size.x + "x" + size.y);
    }

    /**
     * Reads every declared field of Build by reflection and writes one "name=value" line per
     * field. A field that throws is logged and its value is skipped.
     */
    public final String collectBuildInfo() {
        Field[] fields = Build.class.getDeclaredFields();
        final StringBuilder sb = new StringBuilder(1024);
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                sb.append(field.getName());
                sb.append('=');
                sb.append(field.get(null).toString());
                sb.append('\n');
            } catch (Exception e) {
                Log.e("MainActivity", "an error occured when collect crash info", e);
            }
        }
        return sb.toString();
    }

    /**
     * A write to "networkmfi" or "isPaidDevice", such as the one PasswordWatcher makes on a
     * correct code, hides the pay button if either check now passes.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("networkmfi".equals(key) || "isPaidDevice".equals(key)) {
            boolean isPaid = UpdateHelper.isPaidDevice(getApplicationContext()) ||
                    UpdateHelper.isNetworkMfi(getApplicationContext());
            ImageButton btn = findViewById(R.id.button_pay);
            btn.setVisibility(isPaid ? View.GONE : View.VISIBLE);
        }
    }

    public void updatePayState(boolean show) {
        ImageButton btn = findViewById(R.id.button_pay);
        btn.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Set from outside this class to take over key handling, for example while a key-mapping
     * screen is open.
     */
    public interface KeyInterceptor {
        void handleKey(KeyEvent keyEvent);
    }

    /**
     * The what codes below are the handler's message types; TYPE_PENDING_BUY and TYPE_SHOW_ADS are
     * also sent elsewhere by their raw values 1 and 9. The three counters hold the previous FPS
     * sample.
     */
    public static class MainHandler extends Handler {
        public final static int TYPE_PENDING_BUY = 1;
        public final static int TYPE_CLOSE_REGISTER = 2;
        public final static int TYPE_UPDATE_LOG = 7;
        public final static int TYPE_CHANGE_SURFACE_SIZE = 5;
        public final static int TYPE_SHOW_ADS = 9;
        public final static int TYPE_GET_LOCATION = 10;
        public final static int TYPE_START_SERVICE = 8;
        public final static int TYPE_SHOW_CONNECTING = 11;
        public final static int TYPE_MESSAGE = 4;
        public final static int TYPE_FPS = 12;
        public final static int TYPE_BRIGHTNESS_CHANGE = 13;
        public static final int DEFAULT_WHAT = 0;
        public long lastFpsTime = 0;
        public long lastRenderCount = 0;
        public long lastRxCount = 0;
        public WeakReference<MainActivity> activityRef = new WeakReference<>(null);

        @Override
        public void handleMessage(Message message) {
            MainActivity activity = activityRef.get();
            // Messages that arrive while no activity is attached are dropped.
            if (activity == null) return;
            switch (message.what) {
                case TYPE_CHANGE_SURFACE_SIZE:
                    activity.changeSurfaceSize((Point) message.obj, true);
                    break;

                case TYPE_MESSAGE: {
                    AlertDialog dlg = activity.messageDialog;
                    if (dlg != null) {
                        String content = (String) message.obj;
                        TextView text = dlg.findViewById(R.id.tx_content);
                        text.setText(content);
                        // With arg1 98, the spinner is swapped for a warning icon after the text
                        // is set.
                        if (message.arg1 == 98) {
                            ProgressBar bar = activity.messageDialog.findViewById(R.id.progressBar2);
                            bar.setVisibility(View.GONE);
                            ImageView icon = activity.messageDialog.findViewById(R.id.img_warning);
                            icon.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                }

                case TYPE_UPDATE_LOG:

                    if (activity.logView != null) {
                        StringBuilder sb = myApplication.logBuffer;
                        String log;
                        // The shared log buffer is read while holding its monitor, and the copy is
                        // taken before updating the view.
                        synchronized (sb) {
                            log = sb.toString();
                        }
                        activity.logView.setText(log);
                        activity.logView.setMovementMethod(ScrollingMovementMethod.getInstance());
                        activity.logView.setSelection(log.length(), log.length());//将焦点跳转到EditText末尾
                    }
                    break;

                // Also drops the eight field references, so a late PasswordWatcher call does not
                // work on detached views.
                case TYPE_CLOSE_REGISTER:
                    if (activity.registerDialog != null) {
                        activity.registerDialog.dismiss();
                        activity.registerDialog = null;
                        activity.passwordField1 = null;
                        activity.passwordField2 = null;
                        activity.passwordField3 = null;
                        activity.passwordField4 = null;
                        activity.passwordField5 = null;
                        activity.passwordField6 = null;
                        activity.passwordField7 = null;
                        activity.passwordField8 = null;
                    }
                    break;

                // Opens the buy page only when the device is neither paid nor network MFI and no
                // buy dialog is already open.
                case TYPE_PENDING_BUY:
                    if (!UpdateHelper.isPaidDevice(activity) && !UpdateHelper.isNetworkMfi(activity) && activity.buyDialog == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        AlertDialog dialog = DialogFactory.createDialog(activity, R.layout.buying_layout, null,
                                builder, false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        Window window = dialog.getWindow();
                        window.setWindowAnimations(R.style.dialog_style);
                        int w = activity.getResources().getDisplayMetrics().widthPixels;
                        int h = activity.getResources().getDisplayMetrics().heightPixels;
                        // Landscape uses 70% by 85% of the screen (1920x1080 gives 1344x918);
                        // portrait uses 85% by half height (1080x1920 gives 918x960).
                        if (w > h)
                            window.setLayout(w * 70 / 100, h * 85 / 100);
                        else
                            window.setLayout(w * 85 / 100, h / 2);
                        WebView webview = dialog.findViewById(R.id.webview);
                        webview.setWebChromeClient(new ProgressChromeClient(activity, dialog));
                        webview.setWebViewClient(new ReloadWebViewClient(activity, webview, dialog,
                                "https://shop.example/szx/index.html"));
                        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                        webview.getSettings().setJavaScriptEnabled(true);
                        webview.getSettings().setSupportZoom(true);
                        // The page gets JavaScript and a JsBridge named "control", which it uses
                        // to show toasts and to pass payment results back.
                        webview.addJavascriptInterface(activity.new JsBridge(webview), "control");
                        webview.setVerticalScrollBarEnabled(true);
                        webview.setHorizontalScrollBarEnabled(true);
                        webview.loadUrl("https://shop.example/szx/index.html");
                        ImageButton btnClose = dialog.findViewById(R.id.button_close);
                        // The close button starts hidden and is handed to ShowButtonTask, which
                        // runs 5 s later.
                        btnClose.setVisibility(View.GONE);
                        activity.buyDialog = dialog;
                        mainHandler.postDelayed(new ShowButtonTask(activity, btnClose, dialog), 5000);
                        Button btnOk = dialog.findViewById(R.id.button_applying);
                        ProjectionService ctl = ProjectionService.instance;
                        // During an active projection session the apply button is disabled;
                        // otherwise it gets MainButtonListener in mode 2.
                        boolean isReady = ctl != null && ctl.isProjectionActive();
                        if (isReady)
                            btnOk.setEnabled(false);
                        else
                            btnOk.setOnClickListener(new MainButtonListener(activity, 2));
                    }
                    break;

                // Restarts the service class carried in message.obj: stop, then start again. A
                // non-cancelable progress dialog is handed to CleanupTask, which runs 3 s later.
                case TYPE_START_SERVICE: {
                    Class<?> clazz = (Class<?>) message.obj;
                    Intent intent = new Intent(activity, clazz);
                    activity.stopService(intent);
                    ProgressDialog dialog = new ProgressDialog(activity);
                    dialog.setTitle(activity.getString(R.string.resolution_fiting_title));
                    dialog.setMessage(activity.getString(R.string.resolution_fiting));
                    dialog.setIndeterminate(true);
                    dialog.setCancelable(false);
                    dialog.show();
                    postDelayed(new CleanupTask(dialog), 3000);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        activity.startForegroundService(intent);
                    else
                        activity.startService(intent);
                    // The same 120 ms refresh as switchService, so the restarted instance is
                    // picked up.
                    removeCallbacks(activity.refreshRunnable);
                    postDelayed(activity.refreshRunnable, 20 * 6);
                    break;
                }
                // Reads the last known GPS fix when either location permission is granted, and
                // stores longitude and latitude as strings in "SP".
                case TYPE_GET_LOCATION: {
                    Location location = null;
                    Context ctx = activity.getApplicationContext();
                    LocationManager lManager = (LocationManager) ctx
                            .getSystemService(Context.LOCATION_SERVICE);
                    if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        location = lManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (location != null) {
                            SharedPreferences sp = ctx.getSharedPreferences("SP", MODE_PRIVATE);
                            SharedPreferences.Editor edit = sp.edit();
                            edit.putString("Longitude", Double.toString(location.getLongitude()));
                            edit.putString("Latitude", Double.toString(location.getLatitude()));
                            edit.apply();
                        }
                    }
                    // Repeats every 5 s until a fix is found, then logs it once and stops.
                    if (location == null)
                        sendEmptyMessageDelayed(MainHandler.TYPE_GET_LOCATION, 5000);
                    else
                        myApplication.addLog("GPS", location.getLongitude()
                                + "," + location.getLatitude(), 1);
                    break;
                }
                // Each message increments connectAttempts. If the connecting dialog is already
                // open only its title count changes; otherwise a cancelable dialog is built.
                // Hotspot type 1 adds the AP SSID to the message.
                case TYPE_SHOW_CONNECTING: {
                    int cnt = ++activity.connectAttempts;
                    if (activity.connectingDialog != null) {
                        activity.connectingDialog.setTitle(activity.getString(R.string.connecting_title, cnt));
                    } else {
                        AlertDialog.Builder cntBuilder = new AlertDialog.Builder(activity);
                        cntBuilder.setIcon(android.R.drawable.stat_sys_warning);
                        cntBuilder.setTitle(activity.getString(R.string.connecting_title, activity.connectAttempts));
                        SharedPreferences sp = activity.getSharedPreferences("SP", MODE_PRIVATE);
                        int hotstType = sp.getInt("key_hotspot_type", 0);
                        if (hotstType == 1) {
                            cntBuilder.setMessage(activity.getString(R.string.connecting_content2, CoverFragment.apSsid));
                        } else {
                            cntBuilder.setMessage(R.string.connecting_content);
                        }
                        cntBuilder.setCancelable(true);
                        AlertDialog dlg = cntBuilder.create();
                        dlg.setCanceledOnTouchOutside(true);
                        dlg.setOnDismissListener(new DismissHandler(activity, 0));
                        dlg.show();
                        activity.connectingDialog = dlg;
                    }
                    break;
                }
                // Each cycle dismisses any buy dialog. For an unpaid device it then queues the buy
                // dialog at 360 s and the next cycle at 368 s, so the dialog stays up about 8 s
                // per 6-minute loop.
                case TYPE_SHOW_ADS:
                    if (activity.buyDialog != null) {
                        activity.buyDialog.dismiss();
                        activity.buyDialog = null;
                    }
                    if (!UpdateHelper.isPaidDevice(activity) && !UpdateHelper.isNetworkMfi(activity)) {
                        sendEmptyMessageDelayed(MainHandler.TYPE_PENDING_BUY, 360000);
                        sendEmptyMessageDelayed(MainHandler.TYPE_SHOW_ADS, 6 * 60000 + 8000);
                    }
                    break;
                // Rates are frame counts over elapsed time: 30 new frames in 500 ms gives
                // 30*1000/500 = 60 fps. The message reposts itself every 500 ms.
                case TYPE_FPS: {
                    long tm = SystemClock.uptimeMillis();
                    long delta = tm - lastFpsTime;
                    if (delta > 0) {
                        int renderCount = FrameStats.renderedFrames;
                        long rxCount = FrameStats.receivedFrames;
                        int rxFps = (int) ((rxCount - lastRxCount) * 1000 / delta);
                        int renderFps = (int) ((renderCount - lastRenderCount) * 1000 / delta);
                        activity.fpsView.setText("RX FPS:" + rxFps + "\nRender:" + renderFps);
                        lastRenderCount = renderCount;
                        lastRxCount = rxCount;
                        lastFpsTime = tm;
                    }
                    sendEmptyMessageDelayed(MainHandler.TYPE_FPS, 500);
                    break;
                }
                // Shifts the history and stores the new reading. When both readings are positive
                // and differ by more than 4, backlight night mode is enabled with the midpoint as
                // threshold: 40 then 200 gives 160/2 + 40 = 120.
                case TYPE_BRIGHTNESS_CHANGE: {
                    int brightness = Settings.System.getInt(activity.getContentResolver(), "screen_brightness", 125);
                    final SharedPreferences sp = activity.getSharedPreferences("SP", MODE_PRIVATE);
                    activity.brightnessHistory[1] = activity.brightnessHistory[0];
                    activity.brightnessHistory[0] = brightness;
                    if (activity.brightnessHistory[0] > 0 && activity.brightnessHistory[1] > 0) {
                        int diff = Math.abs(activity.brightnessHistory[0] - activity.brightnessHistory[1]);
                        if (diff > 4) {
                            int target = Math.abs(activity.brightnessHistory[0] - activity.brightnessHistory[1]) / 2 + Math.min(activity.brightnessHistory[0], activity.brightnessHistory[1]);
                            SharedPreferences.Editor ed = sp.edit();
                            ed.putBoolean("backlight_night", true);
                            ed.putInt("brightness_threshold", target);
                            ed.apply();
                        }
                    }
                    int threshold = sp.getInt("brightness_threshold", 0);
                    int spMode = sp.getInt("key_nightMode", 0);
                    boolean uiNight = sp.getBoolean("uimode_night", false);
                    String info = String.format(Locale.US, "Brightness:uiNight %s, threshold %d, mode %d, [%d -> %d]",
                            uiNight, threshold, spMode, activity.brightnessHistory[1], activity.brightnessHistory[0]);
                    myApplication.appendLog(info);
                    myApplication.addLog("Verbose", info, 1);
                    // The night mode is reapplied only when the brightness threshold drives it: a
                    // threshold is set, the system theme is not used, and the mode is 0 or 10.
                    if (threshold > 0 && !uiNight && (spMode == 0 || spMode == 10)) {
                        final ProjectionService ctl = ProjectionService.instance;
                        if (ctl != null)
                            activity.applyNightMode(ctl);
                    }
                    break;
                }
                default:
                    break;
            }

            super.handleMessage(message);
        }
    }

    /**
     * The callback object handed to the service with the surface frame; the service reports
     * session changes and progress through it.
     */
    public class ConnectionListener {
        public final MainActivity activity = MainActivity.this;

        /**
         * Restores the idle screen: cover shown, progress hidden, the adjust button hidden and any
         * pending dialog closed.
         */
        public void onDisconnected() {
            Log.i("MainActivity", "onDisConnected");
            switchCoverFragment(2); //turn on fragment CoverFragment
            setProgressVisible(MainActivity.this, false, "");
            ImageButton btn = findViewById(R.id.button_adjust);
            btn.setVisibility(View.GONE);
            if (pendingDialog != null) {
                pendingDialog.dismiss();
                pendingDialog = null;
            }
        }

        /**
         * Needs a live ProjectionService.instance, whose display size and class decide the surface
         * layout.
         */
        public void onConnected() {
            Log.i("MainActivity", "onConnected");
            switchCoverFragment(1); //turn off fragment CoverFragment
            if (!UpdateHelper.isPaidDevice(getApplicationContext()) && !UpdateHelper.isNetworkMfi(getApplicationContext())) {
                mainHandler.removeMessages(1);
                mainHandler.sendEmptyMessageDelayed(1, 3000);
                mainHandler.removeMessages(9);
                mainHandler.sendEmptyMessageDelayed(9, 11000);
            }
            setProgressVisible(MainActivity.this, false, "");//turn off progress
            if (messageDialog != null) {
                messageDialog.dismiss();
                messageDialog = null;
            }
            if (connectingDialog != null) {
                connectingDialog.dismiss();
                connectingDialog = null;
            }
            if (fpsEnabled) {
                fpsView = MainActivity.this.findViewById(R.id.tx_fps);
                fpsView.setVisibility(View.VISIBLE);
                mainHandler.sendEmptyMessageDelayed(MainHandler.TYPE_FPS, 1000);
            }
            final ProjectionService ctl = ProjectionService.instance;
            final boolean isAirPlay = !(ctl instanceof CarplayService);
            MainActivity.this.changeSurfaceSize(ctl.getDisplaySize(), isAirPlay);
            applyNightMode(ctl);
            ImageButton btnAdjust = findViewById(R.id.button_adjust);
            // Only CarPlay gets the manual adjust button; it is handed to CleanupTask, which runs
            // 8 s later.
            if (!isAirPlay) {
                btnAdjust.setVisibility(View.VISIBLE);
                btnAdjust.setOnClickListener(new AdjustDialogClickListener(this));
                mainHandler.postDelayed(new CleanupTask(btnAdjust), 8000);
            }
        }


        public void showProgress(String content) {
            setProgressVisible(MainActivity.this, true, content);
        }

        /**
         * Lets the service queue typed messages, such as TYPE_MESSAGE or TYPE_SHOW_CONNECTING, on
         * the activity's handler.
         */
        public void sendDelayed(Message msg, int delay) {
            mainHandler.sendMessageDelayed(msg, delay);
        }
    }

    /**
     * Registers itself in the constructor for the system brightness setting only, without
     * descendant URIs. Because it is built with mainHandler, its callbacks run on that handler's
     * thread.
     */
    public class BrightnessObserver extends ContentObserver {

        public BrightnessObserver(Handler handler, Context c) {
            super(handler);
            ContentResolver resolver = c.getContentResolver();
            Uri uri = Settings.System.getUriFor("screen_brightness");
            resolver.registerContentObserver(uri, false, this);
        }


        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Each change restarts a 500 ms timer, so a slider drag yields one
            // TYPE_BRIGHTNESS_CHANGE with the final value.
            onChange(selfChange);
            mainHandler.removeMessages(MainHandler.TYPE_BRIGHTNESS_CHANGE);
            mainHandler.sendEmptyMessageDelayed(MainHandler.TYPE_BRIGHTNESS_CHANGE, 500);
        }
    }

    /**
     * One watcher per code field; fieldId tells afterTextChanged which field to move on from.
     */
    public class PasswordWatcher implements TextWatcher {
        public final int fieldId;

        public PasswordWatcher(int rId) {
            fieldId = rId;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String editable = s.toString();
            Log.i("MainActivity", "afterTextChanged()");
            // Clearing a field neither checks the code nor moves focus.
            if (editable.isEmpty()) return;
            StringBuilder sb = new StringBuilder(8);
            TextAppender.appendText(passwordField1, sb);
            TextAppender.appendText(passwordField2, sb);
            TextAppender.appendText(passwordField3, sb);
            TextAppender.appendText(passwordField4, sb);
            TextAppender.appendText(passwordField5, sb);
            TextAppender.appendText(passwordField6, sb);
            TextAppender.appendText(passwordField7, sb);
            sb.append(passwordField8.getText().toString());
            // The check runs only when all eight fields together hold exactly eight characters. It
            // compares them one by one with the code from UpdateHelper.buildPaidCode.
            if (sb.length() == 8) {
                char[] pwd = UpdateHelper.buildPaidCode();
                boolean paid = (sb.charAt(0) == pwd[0] && sb.charAt(1) == pwd[1] && sb.charAt(2) == pwd[2] && sb.charAt(3) == pwd[3] &&
                        sb.charAt(4) == pwd[4] && sb.charAt(5) == pwd[5] && sb.charAt(6) == pwd[6] && sb.charAt(7) == pwd[7]);
                if (paid) {
                    SharedPreferences sharedPreferences = getSharedPreferences("SP", MODE_PRIVATE);
                    SharedPreferences.Editor ed = sharedPreferences.edit();
                    // apply() updates the in-memory preferences at once, so the preference
                    // listener and refreshRegistration see the stored code straight away.
                    ed.putString("isPaidDevice", sb.toString());
                    ed.apply();
                }
                // Called on both outcomes, so a wrong full-length code shows the failure message.
                refreshRegistration();
            }

            // move focus on to the next code field
            for (int i = 0; i < passwordIds.length - 1; i++) {
                // The loop bound stops before the last id, so the eighth field has no successor
                // and keeps focus.
                if (fieldId == passwordIds[i]) {
                    EditText e = registerDialog.findViewById(passwordIds[i + 1]);
                    e.requestFocus();
                }
            }
        }
    }

    public class JsBridge {
        public final MainActivity outer = MainActivity.this;

        public JsBridge(WebView webview) {
        }

        @JavascriptInterface
        public void showToast(String message) {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void dopay(String userId, String orderId, String token, String packageName) {
            // Bridge calls arrive on a WebView thread, so the payment task is posted to the UI
            // thread.
            runOnUiThread(new UpdateOrPayTask(this, userId, orderId, token, packageName));
        }
    }
}
