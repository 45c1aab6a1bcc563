/*
 * Bundles what one projection connection needs: each protocol endpoint is built in a field
 * initializer together with its listener, and most of these listeners ignore their events or only
 * log them. The video listener copies codec config into heap buffers and passes it, and each video
 * frame, to the VideoRenderer's queue unless the renderer is shutting down. The app-message
 * listener shuts down the three AudioPlayers and stops projection on disconnect, and the bye-bye
 * handler answers and then stops the receiver. galReceiver and videoSink are not assigned here but
 * are called by listeners, so they must be set before those callbacks fire.
 */
package app.transport;

import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.example.autoservice.androidauto.AndroidAutoService;
import com.google.android.projection.proto.Protos;
import com.google.android.projection.protocol.AudioSink;
import com.google.android.projection.protocol.AudioSource;
import com.google.android.projection.protocol.BluetoothEndpoint;
import com.google.android.projection.protocol.GalReceiver;
import com.google.android.projection.protocol.GalVerificationVendorExtension;
import com.google.android.projection.protocol.InputSource;
import com.google.android.projection.protocol.MediaBrowser;
import com.google.android.projection.protocol.MediaPlaybackStatus;
import com.google.android.projection.protocol.NavigationStatus;
import com.google.android.projection.protocol.PhoneStatus;
import com.google.android.projection.protocol.SensorSource;
import com.google.android.projection.protocol.Transport;
import com.google.android.projection.protocol.VideoFrame;
import com.google.android.projection.protocol.VideoSink;

import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the protocol endpoints, listeners and audio/video handlers of a projection session.
 */
public class ProjectionSession {

    /**
     * Both are assigned in the constructor body, which Java runs after every field initializer
     * below. The listeners read service only inside callbacks, so it is set by then.
     */
    public final AndroidAutoService service;
    public final Handler handler;

    /**
     * Creates a new session for a given service and handler
     */
    public ProjectionSession(AndroidAutoService service, Handler handler) {
        this.service = service;
        this.handler = handler;
    }

    public final AtomicInteger sessionCounter = new AtomicInteger(0x0f);

    public final AudioSink[] audioSinks = new AudioSink[3];

    public final AtomicBoolean active = new AtomicBoolean(false);

    public final Rect videoRect = new Rect();

    public GalReceiver galReceiver;
    public BluetoothEndpoint bluetoothEndpoint;
    public VideoSink videoSink;
    public GalVerificationVendorExtension verificationExtension;

    public Point viewPoint;
    /**
     * Shared with videoListener, which assigns its videoSink and fills its frameQueue; the
     * renderer's threads decode from that queue.
     */
    public final VideoRenderer videoRenderer = new VideoRenderer();
    /**
     * Handles the video channel's callbacks: codec setup switches to projected focus, config and
     * frames go to videoRenderer, and the remaining callbacks only log.
     */
    public final VideoSink.ProjectionListener videoListener = new VideoSink.ProjectionListener() {

        @Override
        public void onCodecSetup(int mediaCodecType) {
            Log.i("AndroidAutoService", "onCodecSetup mediaCodecType: " + mediaCodecType);

            // The message goes out through the service's message handler 50 ms later, queued before
            // video focus is set.
            service.messageHandler.sendEmptyMessageDelayed(AndroidAutoService.MSG_SHOW_HOME_ACTIVITY, 50);

            // Switch the phone to projected video focus.
            videoSink.setVideoFocus(VideoSink.VIDEO_FOCUS_PROJECTED, -1, true);
        }


        // Config is wrapped as a VideoFrame with session id 0 so it travels through the same queue
        // as frames. The renderer's input thread flags only the first buffer it queues to the
        // codec as codec config, so this frame must reach the queue first.
        @Override
        public void onCodecConfig(byte[] csdBuffer) {
            Log.d("ProjectionRenderer", "onCodecConfig data");

            // State 3: the renderer is shutting down.
            if (videoRenderer.state == 3) {
                Log.i("ProjectionRenderer", "Received codec config while shutting down. Ignoring.");
            } else {
                // Giving the sink to the renderer lets its input thread acknowledge frames.
                videoRenderer.videoSink = videoSink;

                // A heap buffer is used because the renderer reads frames through array() and
                // arrayOffset(). After put, the limit stays at the full length, which the renderer
                // reads as the frame size.
                ByteBuffer codecConfigData = ByteBuffer.allocate(csdBuffer.length);
                codecConfigData.put(csdBuffer);

                VideoFrame frame = new VideoFrame(/* sessionId= */ 0, /* timestamp= */ 0L, codecConfigData);

                videoRenderer.frameQueue.add(frame);
            }
        }

        @Override
        public void onProjectionUpdate(VideoFrame frame) {
            // Logs at frames 0, 120, 240 and so on. The count grows on each call, including frames
            // dropped during shutdown.
            if (videoRenderer.frameCount % 120 == 0) {
                Log.d("ProjectionRenderer", "onVideoFrame receives frames:" + videoRenderer.frameCount);
            }
            videoRenderer.frameCount++;
            // State 3: the renderer is shutting down.
            if (videoRenderer.state == 3) {
                Log.i("ProjectionRenderer", "Received frame when shutting down, ignoring.");
            } else {
                // frameQueue is unbounded, so add never rejects a frame for capacity, and a slow
                // decoder lets frames pile up.
                videoRenderer.frameQueue.add(frame);
            }
        }

        @Override
        public void onSourceVideoConfigChanged(
                int width, int height, Protos.VideoConfiguration configuration) {

            Log.i(
                    "AndroidAutoService",
                    String.format(
                            Locale.US, "onSourceVideoConfigChanged size [%dx%d]", width, height));
        }

        @Override
        public void onUpdateUiConfigReply(Protos.UiConfig uiConfig) {
            Log.i("AndroidAutoService", "onUpdateUiConfigReply theme " + uiConfig.getUiTheme());
        }

        @Override
        public void onVideoFocusModeChange(int mode, int reason) {
            Protos.VideoFocusMode focusMode = Protos.VideoFocusMode.forNumber(mode);

            Log.i(
                    "AndroidAutoService",
                    "onVideoFocusModeChange mode: " + focusMode + ", reason: " + reason);
        }

        @Override
        public void onVideoFocusRequest(int mode, int reason) {
            Protos.VideoFocusMode focusMode = Protos.VideoFocusMode.forNumber(mode);

            Log.i(
                    "AndroidAutoService",
                    "onVideoFocusRequest mode: "
                            + focusMode
                            + ", reason: "
                            + reason);

            // A native-focus request also schedules MSG_LOST_PHONE on the service 20 ms later.
            if (Protos.VideoFocusMode.VIDEO_FOCUS_NATIVE.equals(focusMode)) {
                service.sendMessageDelayed(AndroidAutoService.MSG_LOST_PHONE, 20);
            }

            // The requested mode is granted by passing it straight back to the sink, for native
            // and projected requests alike.
            videoSink.setVideoFocus(mode, reason, false);
        }
    };

    /**
     * Navigation callbacks are accepted and ignored.
     */
    private final NavigationStatus.NavigationStatusListener navigationStatusListener =
            new NavigationStatus.NavigationStatusListener() {
                @Override
                public void onNavigationState(Protos.NavigationState state) {
                }

                @Override
                public void onNavigationCurrentPosition(
                        Protos.NavigationCurrentPosition currentPosition) {
                }

                @Override
                public void onStatus(int status) {
                }

                @Override
                public void onNextTurnDistance(
                        int distance,
                        int timeToTurnSeconds,
                        int displayDistance,
                        int displayDistanceUnit) {
                }

                @Override
                public void onNextTurn(
                        String road,
                        int turnSide,
                        int event,
                        byte[] imageData,
                        int imageWidth,
                        int imageHeight) {
                }
            };
    /**
     * Field initializers run in textual order, so each listener field must stay above the endpoint
     * built from it; otherwise the endpoint would receive null.
     */
    public final NavigationStatus navigationStatus = new NavigationStatus(navigationStatusListener,
            500, Protos.NavigationStatusService.InstrumentClusterType.IMAGE, 480,
            480, 16);

    /**
     * Listens for media browser events. See {@link MediaBrowser.MediaBrowserListener} for details.
     */
    private final MediaBrowser.MediaBrowserListener mediaBrowserListener =
            new MediaBrowser.MediaBrowserListener() {
                @Override
                public void onMediaRootNode(
                        String mediaRoot, MediaBrowser.MediaSource[] mediaSources) {
                }

                @Override
                public void onMediaSourceNode(
                        MediaBrowser.MediaSource mediaSource,
                        int totalItemCount,
                        int startIndex,
                        MediaBrowser.MediaList[] mediaListNodes) {
                }

                @Override
                public void onMediaListNode(
                        MediaBrowser.MediaList list,
                        int totalItemCount,
                        int startIndex,
                        MediaBrowser.MediaSong[] mediaListItems) {
                }

                @Override
                public void onMediaSongNode(
                        MediaBrowser.MediaSong song, byte[] albumArt, int duration) {
                }
            };
    public final MediaBrowser mediaBrowser = new MediaBrowser(mediaBrowserListener);

    /**
     * Listens for phone status events. See {@link PhoneStatus.PhoneStatusListener} for details.
     */
    private final PhoneStatus.PhoneStatusListener phoneStatusListener =
            new PhoneStatus.PhoneStatusListener() {
                @Override
                public void onPhoneStatus(Protos.PhoneStatus.Call[] calls, int signalStrength) {
                }
            };
    public final PhoneStatus phoneStatus = new PhoneStatus(phoneStatusListener);

    /**
     * Listens for media playback status events. See {@link
     * MediaPlaybackStatus.MediaPlaybackStatusListener} for details.
     */
    private final MediaPlaybackStatus.MediaPlaybackStatusListener mediaPlaybackStatusListener =
            new MediaPlaybackStatus.MediaPlaybackStatusListener() {
                @Override
                public void onMediaStatus(
                        int state,
                        String source,
                        int playbackPosition,
                        boolean shuffle,
                        boolean repeat,
                        boolean repeatOne) {
                }

                @Override
                public void onMediaMetadata(
                        String songName,
                        String albumName,
                        String artistName,
                        byte[] albumArtImage,
                        String playlist,
                        int durationSeconds,
                        int rating) {
                }


            };
    public final MediaPlaybackStatus mediaPlaybackStatus = new MediaPlaybackStatus(
            mediaPlaybackStatusListener);

    /**
     * Only a disconnect or an unrecoverable error leads to action: navigation focus is logged, and
     * the other notifications are ignored.
     */
    public final GalReceiver.AppMessageListener appMessageListener =
            new GalReceiver.AppMessageListener() {
                @Override
                public void onNavigationFocusRequest(int focusRequest) {
                    Log.i("AndroidAutoService", "onNavigationFocusRequest focusType " + focusRequest);
                }

                @Override
                public void onPoorWirelessNetworkConnectivity() {
                }

                @Override
                public void onVoiceSessionNotification(int sessionStatus) {
                }

                @Override
                public void onBatteryStatusNotification(
                        int batteryLevel, int timeToStopSeconds, boolean isCharging) {
                }

                @Override
                public void onDisconnected(Transport.StopReason stopReason) {
                    Log.i("AndroidAutoService", "onDisconnected reason " + stopReason);
                    // Each player's onShutdown returns at once when it is not playing, so all
                    // three can be called even for streams never set up. They are shut down before
                    // the service is told to stop projection.
                    mediaAudioPlayer.onShutdown();
                    guidanceAudioPlayer.onShutdown();
                    systemAudioPlayer.onShutdown();

                    service.stopProjection();
                }

                @Override
                public void onUnrecoverableError(Protos.MessageStatus messageStatus) {
                    Log.i("AndroidAutoService", "onUnrecoverableError error " + messageStatus);

                    // Stopping the receiver with CONNECTION_ERROR is the only reaction here; the
                    // audio players are shut down only in onDisconnected.
                    galReceiver.stop(Transport.StopReason.CONNECTION_ERROR);
                }
            };
    /**
     * Answers a bye-bye request from the phone; onByeByeResponse does nothing.
     */
    public final GalReceiver.ByeByeHandler byeByeHandler =
            new GalReceiver.ByeByeHandler() {
                @Override
                public void onByeByeRequest(int stopReason) {
                    // The response is flushed before the transport closes (MD_BYEBYE).
                    galReceiver.sendByeByeResponse();
                    galReceiver.stop(Transport.StopReason.MD_BYEBYE);
                }

                @Override
                public void onByeByeResponse() {
                }
            };
    /**
     * Pairing requests and authentication results are ignored.
     */
    public final BluetoothEndpoint.BluetoothEventListener bluetoothListener =
            new BluetoothEndpoint.BluetoothEventListener() {
                @Override
                public void onPairingRequest(String phoneBluetoothAddress, int pairingMethod) {

                }

                @Override
                public void onAuthenticationResult(int authenticationStatus) {
                }
            };
    /**
     * Key, motion and relative events are only logged and are not dispatched anywhere.
     */
    private final InputSource.InputInjector inputInjector =
            new InputSource.InputInjector() {
                @Override
                public void onKeyEvent(KeyEvent event) {
                    Log.i("AndroidAutoService", "onKeyEvent event:" + event);
                }

                @Override
                public void onMotionEvent(MotionEvent event) {
                    Log.i("AndroidAutoService", "onMotionEvent event:" + event);
                }

                @Override
                public void onRelativeEvent(int keyCode, int count) {
                    Log.i("AndroidAutoService", "onRelativeEvent keyCode:" + keyCode);
                }
            };
    public final InputSource inputSource = new InputSource(inputInjector);
    /**
     * Pairing methods offered over Bluetooth, numeric comparison and PIN, given as their protobuf
     * numbers.
     */
    public final int[] pairingMethods = {
            Protos.BluetoothPairingMethod.BLUETOOTH_PAIRING_NUMERIC_COMPARISON.getNumber(),
            Protos.BluetoothPairingMethod.BLUETOOTH_PAIRING_PIN.getNumber()
    };


    public final GalReceiver.ProjectedModeIconReceiver modeIconReceiver = ProjectionReceiver.primary;

    /**
     * Advertises location and night-mode sensors, location from raw GPS only, unleaded and
     * electric fuel, and CHAdeMO and J1772 connectors.
     */
    public final SensorSource sensorSource =
            new SensorSource(
                    new int[]{
                            SensorSource.SENSOR_TYPE_LOCATION,
                            SensorSource.SENSOR_TYPE_NIGHT_MODE
                    },
                    SensorSource.LOCATION_CHARACTERIZATION_RAW_GPS_ONLY, new Protos.FuelType[]{
                    Protos.FuelType.FUEL_TYPE_UNLEADED, Protos.FuelType.FUEL_TYPE_ELECTRIC
            }, new Protos.EvConnectorType[]{
                    Protos.EvConnectorType.EV_CONNECTOR_TYPE_CHADEMO,
                    Protos.EvConnectorType.EV_CONNECTOR_TYPE_J1772
            });

    public final AudioFocusHandler audioFocusHandler = new AudioFocusHandler();

    /**
     * Listener of the PCM audio source.
     */
    public final AudioRecorder audioRecorder = new AudioRecorder();

    /**
     * Microphone input is taken as PCM and handed to audioRecorder.
     */
    public final AudioSource audioSource =
            new AudioSource(Protos.MediaCodecType.MEDIA_CODEC_AUDIO_PCM, audioRecorder);

    /**
     * Media player: 48 kHz stereo 16-bit on the music stream. In PCM mode its frame size is 2048,
     * giving 8192-byte frames and a track buffer of at least 16384 bytes.
     */
    public final AudioPlayer mediaAudioPlayer =
            new AudioPlayer(
                    AudioManager.STREAM_MUSIC,
                    48000,
                    AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT);

    /**
     * Guidance player: 16 kHz mono 16-bit on the notification stream, with 1024-frame buffers of
     * 2048 bytes.
     */
    public final AudioPlayer guidanceAudioPlayer =
            new AudioPlayer(
                    AudioManager.STREAM_NOTIFICATION,
                    16000, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);

    /**
     * System sounds use the same format as guidance but play on the system stream.
     */
    public final AudioPlayer systemAudioPlayer =
            new AudioPlayer(
                    AudioManager.STREAM_SYSTEM,
                    16000, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);

}
