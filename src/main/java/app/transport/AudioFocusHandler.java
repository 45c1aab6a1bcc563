/*
 * Bridges audio focus between the phone, reached through GalReceiver, and the head unit's Android
 * AudioManager. Phone requests arrive in onAudioFocusRequest, which requests or abandons Android
 * focus and reports the resulting state back through receiver.setAudioFocus. A permanent local
 * loss, seen by focusListener, is reported to the phone the same way. Both audioManager and
 * receiver are dereferenced on these paths, so they must be assigned before any callback arrives.
 * The three vendor-extension overrides at the end have empty bodies.
 */
package app.transport;

import android.media.AudioManager;
import android.util.Log;

import com.google.android.projection.proto.Protos;
import com.google.android.projection.protocol.GalReceiver;
import com.google.android.projection.protocol.GalVerificationVendorExtension;

public class AudioFocusHandler implements GalReceiver.AudioFocusListener, GalVerificationVendorExtension.AudioFocusManager {

    public AudioManager audioManager;
    /**
     * This one instance is passed to both requestAudioFocus and abandonAudioFocus, so AudioManager
     * can pair each abandon with the earlier request. Transient losses and gains are only logged.
     */
    public final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.i("AudioFocus", "HU onAudioFocusChange:" + AudioFocusHandler.audioFocusName(focusChange));
            // A permanent loss on the head unit is forwarded to the phone
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                audioManager.abandonAudioFocus(AudioFocusHandler.this.focusListener);
                AudioFocusHandler.this.receiver.setAudioFocus(GalReceiver.AUDIO_FOCUS_STATE_LOSS, false);
            }
        }
    };
    public GalReceiver receiver;

    /**
     * Turns AudioManager focus constants into readable names for the logs; an unlisted value such
     * as 42 becomes "AUDIOFOCUS42".
     */
    public static String audioFocusName(int focus) {
        switch (focus) {
            case AudioManager.AUDIOFOCUS_GAIN: return "AUDIOFOCUS_GAIN";
            case AudioManager.AUDIOFOCUS_LOSS: return "AUDIOFOCUS_LOSS";
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT: return "GAIN_TRANSIENT";
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK: return "GAIN_TRANSIENT_MAY_DUCK";
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: return "LOSS_TRANSIENT";
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: return "LOSS_TRANSIENT_CAN_DUCK";
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE: return "GAIN_TRANSIENT_EXCLUSIVE";
            case AudioManager.AUDIOFOCUS_NONE: return "AUDIOFOCUS_NONE";
            default: return "AUDIOFOCUS" + Integer.toString(focus);
        }
    }

    @Override
    public void onAudioFocusRequest(int focusType) {
        // Used only for logging; forNumber gives null for a number outside the enum, which then
        // prints as "null".
        Protos.AudioFocusRequestType requestName = Protos.AudioFocusRequestType.forNumber(focusType);
        Log.i("AudioFocus", "MD onAudioFocusRequest:" + requestName);
        if (focusType == GalReceiver.AUDIO_FOCUS_GAIN) {
            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            receiver.setAudioFocus(GalReceiver.AUDIO_FOCUS_STATE_GAIN, false);
        } else if (focusType == GalReceiver.AUDIO_FOCUS_GAIN_TRANSIENT) {
            receiver.setAudioFocus(GalReceiver.AUDIO_FOCUS_STATE_GAIN_TRANSIENT, false);
        } else if (focusType == GalReceiver.AUDIO_FOCUS_GAIN_TRANSIENT_MAY_DUCK) {
            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
            // A may-duck request takes ducking focus locally and reports the guidance-only state
            // to the phone.
            receiver.setAudioFocus(GalReceiver.AUDIO_FOCUS_STATE_GAIN_TRANSIENT_GUIDANCE_ONLY, false);
        } else if (focusType == GalReceiver.AUDIO_FOCUS_RELEASE) {
            // Releasing abandons local focus but sends no state back to the phone.
            audioManager.abandonAudioFocus(focusListener);
        }
    }

    @Override
    public void disablePhoneFocus() {
    }

    @Override
    public void enablePhoneFocus() {
    }

    @Override
    public void setTransientLossState(int state) {
    }
}
