/*
 * Runs a full-screen barcode scanner on top of the journeyapps CaptureManager and
 * CompoundBarcodeView. onCreate ties the capture manager to the view, starts decoding with options
 * from the launching intent, reads the isFromMainFragment flag, registers on the shared event bus
 * and keeps the screen on. onResume and onPause resume and pause the scanner view, and onResume
 * also decides from the ringer mode whether to beep and prepares the beep player once. A static
 * reference to the latest instance lets closeScanApp finish it from elsewhere, and actionDone
 * reports a chosen task status over the bus before closing.
 */
package com.jd.o2o.lp.barcode;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrorio.saf.eventbus.EventBus;
import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.route.Router;

import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.app.BaseActivity;
import com.jd.o2o.lp.domain.event.GetCountEvent;
import com.jd.o2o.lp.domain.event.SelectTaskEvent;
import com.jd.o2o.lp.utils.EventBusManager;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.victor.loading.rotate.RotateLoading;

import java.io.IOException;

public class ZxingBarcodeScanActivity extends BaseActivity {

    protected static final String TAG = ZxingBarcodeScanActivity.class.getSimpleName();
    protected CompoundBarcodeView barcodeView;
    protected CaptureManager capture;
    protected View mDialog;
    /**
     * Not read or written anywhere else in this class.
     */
    boolean isOpenLight = false;
    TextView title;
    EventBus eventBus;
    Context mContext;
    Router router;
    Vibrator vibrator;
    /**
     * Stays false unless the launching intent carries the extra; it selects the title text in
     * initView.
     */
    private boolean isFromMainFragment;
    public static final String IS_FROM_MAIN_FRAGMENT = "isFromMainFragment";
    /**
     * Static handle to the most recently created or resumed scanner, used by closeScanApp.
     */
    private static Activity mCaptureActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zxing_capture);

        barcodeView = (CompoundBarcodeView) findViewById(R.id.zxing_barcode_scanner);

        // The capture manager needs the barcode view from the inflated layout, so this must follow
        // setContentView and findViewById.
        capture = new CaptureManager(this, barcodeView);
        // Reads scan settings from the intent and any saved state before decode starts scanning.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();

        boolean hasValue = getIntent().hasExtra(IS_FROM_MAIN_FRAGMENT);
        // Without the extra the flag keeps its default of false, the same value getBooleanExtra
        // would fall back to.
        if (hasValue) {
            isFromMainFragment = getIntent().getBooleanExtra(
                    IS_FROM_MAIN_FRAGMENT, false);
        }

        router = Router.getInstance();
        mContext = this;
        eventBus = EventBusManager.getInstance();
        // Registration lets the bus deliver events to this activity's handler methods.
        eventBus.register(this);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        //get current win
        final Window window = getWindow();
        //set flags, keep the screen on while scanning
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // initView picks the title text from isFromMainFragment, so it runs only after the extra
        // has been read.
        initView();
        mCaptureActivity = this;
    }

    private void initView() {
        if (title != null) {
            title.setVisibility(View.VISIBLE);
            if (isFromMainFragment) {
                title.setText(R.string.scan_code);
            }else {
                title.setText(R.string.pick_up_scan_code);
            }
        }
        // The layout must contain barcode_exit, because the listener is attached without a null
        // check.
        ImageView mbuttonBack = (ImageView) findViewById(R.id.barcode_exit);

        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.barcode_exit:
                        clickLeft();
                        break;
                }
            }
        };
        mbuttonBack.setOnClickListener(mOnClickListener);
    }

    void clickLeft() {
        // RESULT_CANCELED tells the starting activity that no code was returned.
        setResult(RESULT_CANCELED);
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the camera preview that onPause stops with barcodeView.pause.
        barcodeView.resume();
        // Reset on every resume: beeping is enabled only while the ringer is in normal mode, so
        // silent or vibrate turns it off.
        playBeep = true;
        AudioManager audioService = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // Pointing the static field here on every resume keeps closeScanApp aimed at the visible
        // instance.
        mCaptureActivity = this;
        // Builds the player only once, and only when beeping is enabled.
        initBeepSound();
    }


    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    /**
     * 关闭扫码界面
     */
    public static void closeScanApp() {
        // Nothing happens when no scanner has been created yet.
        if(mCaptureActivity!=null){
            mCaptureActivity.finish();
        }
    }
    public void actionDone(SelectTaskEvent.TaskStatus taskStatus) {
        SelectTaskEvent event = new SelectTaskEvent();
        event.taskStatus = taskStatus;
        // The task status event is posted before the count refresh event, and the activity
        // finishes after both.
        eventBus.post(event);
        eventBus.post(new GetCountEvent());
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the first chance to consume a key; the default handling runs only
        // if it does not.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    /*
    * 声音提示相关
    * */
    private boolean playBeep;
    /**
     * Ten percent of full volume, applied to both the left and right channels.
     */
    private static final float BEEP_VOLUME = 0.10f;
    private MediaPlayer mediaPlayer;

    private MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Rewinds after each play so that the next start plays the beep from the beginning.
            mp.seekTo(0);
        }
    };

    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            // While this activity is shown, the hardware volume keys adjust the music stream the
            // beep uses.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                // The descriptor is closed once its region has been given to the player.
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                // Prepares synchronously, so the beep is ready as soon as this returns.
                mediaPlayer.prepare();
            } catch (IOException e) {
                // A failed setup leaves the player null, so the next resume tries to build it
                // again.
                mediaPlayer = null;
            }
        }
    }

    @Override
    protected View showLoading() {
        if (mDialog != null) {
            // Stops any indicator that is already running before looking up the layout's one
            // again.
            if (mDialog instanceof RotateLoading) {
                ((RotateLoading) mDialog).stop();
                mDialog = null;
            }
        }
        try {
            // A failed lookup or cast is caught and logged, and the method then returns whatever
            // mDialog still holds, possibly null.
            mDialog = (RotateLoading) findViewById(R.id.rotateloading);
            if (mDialog != null) {
                if (mDialog instanceof RotateLoading) {
                    ((RotateLoading) mDialog).start();
                }
            }
        } catch (Exception e) {
            L.e("showLoading is error", e);
        }
        return mDialog;
    }
}
