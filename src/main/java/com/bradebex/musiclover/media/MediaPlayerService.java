/*
 * Plays a queue of Track objects as an Android Service with one MediaPlayer. Online tracks stream
 * from a URL built by SoundCloudUtil from the track id plus a client id read from Firebase Remote
 * Config; local tracks play from a MediaStore audio URI. Commands arrive as start intents and as
 * MediaPlayEvent and MediaControlEvent posts on the EventBus, which PlayerReceiver also sends from
 * broadcast actions. Results go out as MediaServiceEvent and NotificationEvent posts. Choosing a
 * track means setting mCurrentTrackIndex, posting ACTION_CHANGE_TRACK, then resetting and
 * preparing asynchronously; onPrepared starts playback. mState, mTracks and mCurrentTrackIndex are
 * shared by every handler and read by bound clients through the getters.
 */
package com.bradebex.musiclover.media;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.bradebex.musiclover.entity.Track;
import com.bradebex.musiclover.util.SoundCloudUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The service registers itself as the player's prepared and completion listener and as the audio
 * focus listener, so those callbacks land in this class.
 */
public class MediaPlayerService extends Service implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        AudioManager.OnAudioFocusChangeListener {

    public static final int NOTIFICATION_ID = 11111;
    /**
     * mState holds one of these: STOP after stopMedia or a failed prepare, BUFFERING while
     * prepareAsync runs, PLAYING after start, PAUSING after pause.
     */
    public static final int STATE_STOP = 0;
    public static final int STATE_BUFFERING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSING = 3;

    /**
     * The control event's ACTION_REPEAT cycles these in the order OFF, ALL, ONE, OFF.
     */
    public static final int REPEAT_OFF = 0;
    /**
     * REPEAT_ONE makes onCompletion replay the same index; REPEAT_ALL wraps from the last track to
     * index 0; REPEAT_OFF stops after the last track, unless shuffle is on, which is checked
     * first.
     */
    public static final int REPEAT_ONE = 1;
    public static final int REPEAT_ALL = 2;

    /**
     * With SHUFFLE_ON, onCompletion picks a random index that differs from the current one
     * whenever the queue holds more than one track.
     */
    public static final int SHUFFLE_OFF = 0;
    public static final int SHUFFLE_ON = 1;

    private final String TAG = this.getClass().getSimpleName();
    private MediaPlayer mMediaPlayer;
    private AudioManager mAudioManager;
    private FirebaseRemoteConfig mRemoteConfig;
    /**
     * Playback position in milliseconds, captured in pauseMedia and sought to in resumeMedia.
     */
    private int mResumePosition;
    /**
     * onBind hands out this same binder to every client.
     */
    private final IBinder iBinder = new LocalBinder(this);
    private int mState = STATE_STOP;
    private int mRepeat = REPEAT_ALL;
    private int mShuffle = SHUFFLE_OFF;
    /**
     * The play queue; 10 is only an initial capacity, and the list grows as tracks are added.
     */
    private List<Track> mTracks = new ArrayList<>(10);
    /**
     * -1 means no track is chosen; otherwise it must lie in 0..size-1 before mTracks.get is called
     * with it.
     */
    private int mCurrentTrackIndex = -1;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds it, which for a service
     * is the main thread, so the sleep timer runs its pause there.
     */
    private final Handler mTimerHandler = new Handler();

    @Override
    public void onCreate() {
        // Remote config and the player are set up before registering on the EventBus, so no event
        // handler can run before mMediaPlayer exists or before the client id can be read.
        super.onCreate();
        mRemoteConfig = FirebaseRemoteConfig.getInstance();
        initMediaPlayer();
        EventBus.getDefault().register(this);
    }

    /**
     * An intent carries one track and a play mode; the default mode 0 replaces the queue. If there
     * is no intent (a restart by the system) or audio focus is refused, the service stops.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // requestAudioFocus also stores mAudioManager, which removeAudioFocus later needs; focus
        // is requested again on every start command.
        if (intent == null || !requestAudioFocus()) {
            mState = STATE_STOP;
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        int playMode = intent.getIntExtra("INTENT_PARAM_PLAY_MODE", 0);
        Track newIntentTrack = (Track) intent.getSerializableExtra("INTENT_PARAM_TRACK");
        // While a track is buffering, playing or paused, an intent for that same track (compared
        // by getId) returns early, so the track is not restarted from the beginning.
        if (mState != STATE_STOP) {
            Track currentTrack = null;
            if (mCurrentTrackIndex >= 0 && mTracks.size() > mCurrentTrackIndex) {
                currentTrack = mTracks.get(mCurrentTrackIndex);
            }
            if (currentTrack != null && newIntentTrack != null &&
                    currentTrack.getId().equals(newIntentTrack.getId())) {
                return super.onStartCommand(intent, flags, startId);
            }
        }

        // The single intent track is wrapped in a one-element list so the play-event handler can
        // treat it like any other queue.
        List<Track> tempTracks = new ArrayList<>(1);
        tempTracks.add(newIntentTrack);
        // Called directly rather than posted, so this runs at once on the main thread that
        // delivered the intent.
        onMediaPlayEvent(new MediaPlayEvent(playMode, tempTracks));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // MediaPlayer calls this once prepareAsync finishes; playback only starts here, never
        // right after the prepare call.
        playMedia();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Checks run in a fixed order: repeat-one, then shuffle, then advance, then wrap for
        // repeat-all, else stop. For example, with 3 tracks, index 2, shuffle off and REPEAT_ALL,
        // the index wraps to 0; with REPEAT_OFF, stopMedia(true, true) posts ACTION_STOP and
        // refreshes the notification.
        if (mRepeat == REPEAT_ONE) {
            playNextTrack(mCurrentTrackIndex);
        }
        else if (mShuffle == SHUFFLE_ON) {
            int newIndex;
            // Не поставим на воспроизведение текущий трек
            do {
                // Math.random() is in [0, 1), so the product truncates to 0..size-1; for example,
                // size 4 and 0.6 give index 2. With a single track the loop accepts the current
                // index.
                newIndex = (int) (Math.random() * mTracks.size());
            } while (newIndex == mCurrentTrackIndex && mTracks.size() > 1);

            mCurrentTrackIndex = newIndex;
            playNextTrack(mCurrentTrackIndex);
        }
        else if (mCurrentTrackIndex + 1 < mTracks.size()) {
            mCurrentTrackIndex++;
            playNextTrack(mCurrentTrackIndex);
        }
        else if (mRepeat == REPEAT_ALL) {
            mCurrentTrackIndex = 0;
            playNextTrack(mCurrentTrackIndex);
        }
        else {
            stopMedia(true, true);
        }
    }

    private void playNextTrack(int trackIndex) {
        // An empty queue leaves the player and the state untouched.
        if (mTracks.size() == 0)
            return;

        // An out-of-range index, such as -1 before any track was chosen, falls back to the first
        // track, and the stored index follows.
        if (trackIndex < 0 || trackIndex >= mTracks.size()) {
            trackIndex = 0;
            mCurrentTrackIndex = 0;
        }

        Track nextTrack = mTracks.get(trackIndex);
        MediaServiceEvent serviceEvent = new MediaServiceEvent();
        serviceEvent.setAction(MediaServiceEvent.ACTION_CHANGE_TRACK);
        serviceEvent.setTrack(nextTrack);
        EventBus.getDefault().post(serviceEvent);

        // The prepare methods reset again, so this extra reset only makes sure the old source is
        // dropped before the change event is acted on.
        mMediaPlayer.reset();
        // 0 - online track, 1 - local track
        if (nextTrack.getTrackType() == 0) {
            // The stream URL gets the remote-config client id appended as a query parameter.
            prepareOnlineMedia(SoundCloudUtil.getStreamUrl(nextTrack.getId())
                    + "?client_id=" + mRemoteConfig.getString("new_soundcloud_client_id"));
        } else if (nextTrack.getTrackType() == 1) {
            prepareLocalMedia(nextTrack.getLocalId());
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus changes are only logged; playback and mState are left unchanged.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                Log.d(TAG, "AUDIOFOCUS_GAIN");
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                Log.d(TAG, "AUDIOFOCUS_LOSS");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.d(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Log.d(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;
        }
    }

    /**
     * MAIN mode runs this on the main thread, where the player callbacks and the binder getters
     * also run. Modes: 0 replace, 1 append, 2 append and play, 3 remove.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaPlayEvent(MediaPlayEvent playEvent) {
        switch (playEvent.getMode()) {
            case 0: // replace the queue and play
                // The old queue's current track gets a notification refresh without an ACTION_STOP
                // event, because a new track follows at once.
                stopMedia(false, true);
                mTracks.clear();

                if (playEvent.getTracks() == null || playEvent.getTracks().size() <= 0)
                    break;

                // The new list replaces the queue and playback starts from its first entry.
                mTracks.addAll(playEvent.getTracks());
                mCurrentTrackIndex = 0;
                Track playTrack = mTracks.get(mCurrentTrackIndex);

                MediaServiceEvent infoServiceEvent = new MediaServiceEvent();
                infoServiceEvent.setAction(MediaServiceEvent.ACTION_CHANGE_TRACK);
                infoServiceEvent.setTrack(playTrack);
                EventBus.getDefault().post(infoServiceEvent);

                if (playTrack.getTrackType() == 0) {
                    prepareOnlineMedia(SoundCloudUtil.getStreamUrl(playTrack.getId())
                            + "?client_id=" + mRemoteConfig.getString("new_soundcloud_client_id"));
                } else if (playTrack.getTrackType() == 1) {
                    prepareLocalMedia(playTrack.getLocalId());
                }
                break;
            case 1: // append to the queue
                if (playEvent.getTracks() != null) {
                    for (Track track : playEvent.getTracks()) {
                        // Duplicates, as judged by Track.equals, are skipped, so appending the
                        // same track twice keeps one copy.
                        if (!mTracks.contains(track)) {
                            mTracks.add(track);
                        }
                    }
                }

                // Appending starts playback only when nothing is loaded, and it then starts from
                // the head of the queue, not from the appended tracks.
                if (mState == STATE_STOP && mTracks.size() > 0) {
                    mCurrentTrackIndex = 0;
                    playTrack = mTracks.get(mCurrentTrackIndex);

                    MediaServiceEvent infoServiceEvent2 = new MediaServiceEvent();
                    infoServiceEvent2.setAction(MediaServiceEvent.ACTION_CHANGE_TRACK);
                    infoServiceEvent2.setTrack(playTrack);
                    EventBus.getDefault().post(infoServiceEvent2);

                    if (playTrack.getTrackType() == 0) {
                        prepareOnlineMedia(SoundCloudUtil.getStreamUrl(playTrack.getId())
                                + "?client_id=" + mRemoteConfig.getString("new_soundcloud_client_id"));
                    } else if (playTrack.getTrackType() == 1) {
                        prepareLocalMedia(playTrack.getLocalId());
                    }
                }
                break;
            case 2: // append to the queue and play the first given track
                if (playEvent.getTracks() != null) {
                    // The first given track is the one to play, even if it was already in the
                    // queue. The loop below finds its queue position by getId for online tracks
                    // and by getLocalId for local ones. For example, queue [A, B] plus event [B,
                    // C] gives [A, B, C] with index 1.
                    Track firstTrack = playEvent.getTracks().get(0);

                    for (Track track : playEvent.getTracks()) {
                        if (!mTracks.contains(track)) {
                            mTracks.add(track);
                        }
                    }

                    for (int i = 0; i < mTracks.size(); i++) {
                        Track track = mTracks.get(i);
                        if (track.getTrackType() == 0) {
                            if (track.getId().equals(firstTrack.getId())) {
                                mCurrentTrackIndex = i;
                                break;
                            }
                        } else if (track.getTrackType() == 1) {
                            if (track.getLocalId().equals(firstTrack.getLocalId())) {
                                mCurrentTrackIndex = i;
                                break;
                            }
                        }
                    }
                }

                // The running track is stopped without an ACTION_STOP event, since a change event
                // for the chosen track follows.
                if (mState != STATE_STOP) {
                    stopMedia(false, true);
                }

                if (mTracks.size() > 0) {
                    playTrack = mTracks.get(mCurrentTrackIndex);

                    MediaServiceEvent infoServiceEvent2 = new MediaServiceEvent();
                    infoServiceEvent2.setAction(MediaServiceEvent.ACTION_CHANGE_TRACK);
                    infoServiceEvent2.setTrack(playTrack);
                    EventBus.getDefault().post(infoServiceEvent2);

                    if (playTrack.getTrackType() == 0) {
                        prepareOnlineMedia(SoundCloudUtil.getStreamUrl(playTrack.getId())
                                + "?client_id=" + mRemoteConfig.getString("new_soundcloud_client_id"));
                    } else if (playTrack.getTrackType() == 1) {
                        prepareLocalMedia(playTrack.getLocalId());
                    }
                }
                break;
            case 3: // remove tracks from the queue
                if (playEvent.getTracks() != null) {
                    Track playingTrack = null;
                    if (mCurrentTrackIndex >= 0) {
                        // The playing track is remembered before removal so that its new position
                        // can be looked up afterwards.
                        playingTrack = mTracks.get(mCurrentTrackIndex);
                    }

                    mTracks.removeAll(playEvent.getTracks());

                    if (playingTrack != null) {
                        // indexOf keeps the index pointing at the same track. For example, with
                        // [A, B, C] at index 2, removing A gives [B, C] and index 1. If the
                        // playing track itself was removed, indexOf gives -1, which playNextTrack
                        // later maps to 0.
                        mCurrentTrackIndex = mTracks.indexOf(playingTrack);
                    }
                    else {
                        mCurrentTrackIndex = (mTracks.size() > 0) ? 0 : -1;
                    }
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaControlEvent(MediaControlEvent controlEvent) {
        MediaServiceEvent infoServiceEvent;
        Track newTrack;
        switch (controlEvent.getAction()) {
            case MediaControlEvent.ACTION_PLAYPAUSE: // play / pause toggle
                // From STOP, play resumes at the stored index, or at 0 if it is -1. A tap while
                // BUFFERING matches no case and does nothing.
                switch (mState) {
                    case STATE_STOP:
                        playNextTrack(mCurrentTrackIndex);
                        break;
                    case STATE_PLAYING:
                        pauseMedia();
                        break;
                    case STATE_PAUSING:
                        resumeMedia();
                        break;
                }
                break;
            case MediaControlEvent.ACTION_NEXT: // next track
                if (mTracks.size() > 0) {
                    // Next wraps from the last track to 0 and ignores the shuffle and repeat
                    // modes.
                    if (mCurrentTrackIndex + 1 < mTracks.size()) {
                        mCurrentTrackIndex++;
                    }
                    else {
                        mCurrentTrackIndex = 0;
                    }
                    newTrack = mTracks.get(mCurrentTrackIndex);

                    infoServiceEvent = new MediaServiceEvent();
                    infoServiceEvent.setAction(MediaServiceEvent.ACTION_CHANGE_TRACK);
                    infoServiceEvent.setTrack(newTrack);
                    EventBus.getDefault().post(infoServiceEvent);

                    mMediaPlayer.reset();
                    if (newTrack.getTrackType() == 0) {
                        prepareOnlineMedia(SoundCloudUtil.getStreamUrl(newTrack.getId())
                                + "?client_id=" + mRemoteConfig.getString("new_soundcloud_client_id"));
                    } else if (newTrack.getTrackType() == 1) {
                        prepareLocalMedia(newTrack.getLocalId());
                    }
                }
                break;
            case MediaControlEvent.ACTION_BACK: // previous track
                if (mTracks.size() > 0) {
                    // Back wraps from index 0 to the last track.
                    if (mCurrentTrackIndex - 1 >= 0) {
                        mCurrentTrackIndex--;
                    }
                    else {
                        mCurrentTrackIndex = mTracks.size() - 1;
                    }
                    newTrack = mTracks.get(mCurrentTrackIndex);

                    infoServiceEvent = new MediaServiceEvent();
                    infoServiceEvent.setAction(MediaServiceEvent.ACTION_CHANGE_TRACK);
                    infoServiceEvent.setTrack(newTrack);
                    EventBus.getDefault().post(infoServiceEvent);

                    mMediaPlayer.reset();
                    if (newTrack.getTrackType() == 0) {
                        prepareOnlineMedia(SoundCloudUtil.getStreamUrl(newTrack.getId())
                                + "?client_id=" + mRemoteConfig.getString("new_soundcloud_client_id"));
                    } else if (newTrack.getTrackType() == 1) {
                        prepareLocalMedia(newTrack.getLocalId());
                    }
                }
                break;
            case MediaControlEvent.ACTION_CLOSE: // stop
                // ACTION_STOP is always posted here; the notification refresh is skipped when the
                // close came from the notification.
                stopMedia(true, !controlEvent.isCloseFromNotification());
                break;
            case MediaControlEvent.ACTION_CHANGE: // play the track with the given id
                // Matches online tracks on getId and local tracks on getLocalId. An unknown id
                // changes nothing.
                if (mTracks.size() > 0) {
                    for (int i = 0; i < mTracks.size(); i++) {
                        Track track = mTracks.get(i);
                        if ((track.getTrackType() == 1 ? track.getLocalId() : track.getId()).equals(controlEvent.getTrackId())) {
                            mCurrentTrackIndex = i;
                            newTrack = mTracks.get(mCurrentTrackIndex);

                            infoServiceEvent = new MediaServiceEvent();
                            infoServiceEvent.setAction(MediaServiceEvent.ACTION_CHANGE_TRACK);
                            infoServiceEvent.setTrack(newTrack);
                            EventBus.getDefault().post(infoServiceEvent);

                            mMediaPlayer.reset();
                            if (newTrack.getTrackType() == 0) {
                                prepareOnlineMedia(SoundCloudUtil.getStreamUrl(newTrack.getId())
                                        + "?client_id=" + mRemoteConfig.getString("new_soundcloud_client_id"));
                            } else if (newTrack.getTrackType() == 1) {
                                prepareLocalMedia(newTrack.getLocalId());
                            }
                            break;
                        }
                    }
                }
                break;
            case MediaControlEvent.ACTION_REPEAT: // cycle repeat mode
                switch (mRepeat) {
                    case REPEAT_OFF:
                        mRepeat = REPEAT_ALL;
                        break;
                    case REPEAT_ONE:
                        mRepeat = REPEAT_OFF;
                        break;
                    case REPEAT_ALL:
                        mRepeat = REPEAT_ONE;
                        break;
                }
                break;
            case MediaControlEvent.ACTION_SHUFFLE: // toggle shuffle
                mShuffle = (mShuffle == SHUFFLE_OFF) ? SHUFFLE_ON : SHUFFLE_OFF;
                break;
            case MediaControlEvent.ACTION_TIMER: // sleep timer
                // Minutes become milliseconds; for example, 30 gives 1,800,000. Each timer event
                // schedules its own pause, and earlier ones stay queued until onDestroy clears the
                // handler.
                int millis = controlEvent.getTimerMinute() * 60 * 1000;
                Runnable timerRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // pauseMedia checks isPlaying itself, so a timer that fires while stopped
                        // or paused has no effect.
                        pauseMedia();
                    }
                };
                mTimerHandler.postDelayed(timerRunnable, millis);
                break;
            // Unlike the ACTION_PLAYPAUSE toggle, this never resumes a paused track.
            case MediaControlEvent.ACTION_PAUSE: // pause only if playing
                if (mState == STATE_PLAYING) {
                    pauseMedia();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Stopping posts nothing and skips the notification because the service is going away;
        // release frees the player. Pending sleep timers are then dropped, focus is abandoned and
        // the bus subscription ends.
        super.onDestroy();
        if (mMediaPlayer != null) {
            stopMedia(false, false);
            mMediaPlayer.release();
        }
        mTimerHandler.removeCallbacksAndMessages(null);
        removeAudioFocus();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Получаем музыкальный фокус
     */
    private boolean requestAudioFocus() {
        // The manager is kept in a field so that removeAudioFocus can abandon focus on the same
        // instance.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        return (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
    }

    /**
     * Удаление музыкального фокуса
     */
    private boolean removeAudioFocus() {
        // Returns true when no manager was obtained or when abandoning focus was granted.
        return !(mAudioManager != null && AudioManager.AUDIOFOCUS_REQUEST_GRANTED != mAudioManager
                        .abandonAudioFocus(this));

    }

    /**
     * Инициализация медиапроигрывателя
     */
    private void initMediaPlayer() {
        // Prepare and completion callbacks go to this service; because the player is created on
        // the main thread, they arrive on the main thread's Looper.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.reset();
    }

    /**
     * Воспроизведение сетевой композиции
     */
    private void prepareOnlineMedia(String mediaUrl) {
        try {
            // Reset returns the player to the idle state, so a new source can be set whatever the
            // previous state was.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(mediaUrl);
            // prepareAsync returns at once; onPrepared later calls playMedia.
            mMediaPlayer.prepareAsync();
            mState = STATE_BUFFERING;
            MediaServiceEvent serviceEvent = new MediaServiceEvent();
            serviceEvent.setAction(MediaServiceEvent.ACTION_BUFFER);
            EventBus.getDefault().post(serviceEvent);
            // The notification reads mTracks.get(mCurrentTrackIndex), so callers must set a valid
            // index before preparing.
            showNotification(mTracks.get(mCurrentTrackIndex));
        } catch (Exception e) {
            // A failure in setDataSource or prepareAsync ends the service: state STOP, stopSelf,
            // an ACTION_STOP event and a notification showing the stopped state.
            mState = STATE_STOP;
            stopSelf();
            MediaServiceEvent serviceEvent = new MediaServiceEvent();
            serviceEvent.setAction(MediaServiceEvent.ACTION_STOP);
            EventBus.getDefault().post(serviceEvent);
            showNotification(mTracks.get(mCurrentTrackIndex));
            Log.d(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Воспроизведение локальной композиции
     */
    private void prepareLocalMedia(String localId) {
        try {
            // The content URI is EXTERNAL_CONTENT_URI with localId appended as its last path
            // segment.
            Uri trackUri = Uri.withAppendedPath(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, localId);
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(this, trackUri);
            mMediaPlayer.prepareAsync();
            mState = STATE_BUFFERING;
            MediaServiceEvent serviceEvent = new MediaServiceEvent();
            serviceEvent.setAction(MediaServiceEvent.ACTION_BUFFER);
            EventBus.getDefault().post(serviceEvent);
            showNotification(mTracks.get(mCurrentTrackIndex));
        } catch (Exception e) {
            mState = STATE_STOP;
            stopSelf();
            MediaServiceEvent serviceEvent = new MediaServiceEvent();
            serviceEvent.setAction(MediaServiceEvent.ACTION_STOP);
            EventBus.getDefault().post(serviceEvent);
            showNotification(mTracks.get(mCurrentTrackIndex));
            Log.d(TAG, String.valueOf(e.getMessage()));
        }
    }

    private void playMedia() {
        if (mMediaPlayer == null)
            return;

        // Starting is skipped if the player is already running. The notification falls back to the
        // first track when the index is out of range.
        if (!mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            mState = STATE_PLAYING;
            MediaServiceEvent serviceEvent = new MediaServiceEvent();
            serviceEvent.setAction(MediaServiceEvent.ACTION_START);
            EventBus.getDefault().post(serviceEvent);

            if (mCurrentTrackIndex >= 0 && mCurrentTrackIndex < mTracks.size()) {
                showNotification(mTracks.get(mCurrentTrackIndex));
            }
            else if (mTracks.size() > 0) {
                showNotification(mTracks.get(0));
            }
        }
    }

    private void stopMedia(boolean postStopEvent, boolean refreshNotification) {
        if (mMediaPlayer == null)
            return;

        // Only a playing player is stopped and reset; in other states the player is not touched,
        // but mState becomes STOP either way.
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
        }

        mState = STATE_STOP;

        if (postStopEvent) {
            MediaServiceEvent serviceEvent = new MediaServiceEvent();
            serviceEvent.setAction(MediaServiceEvent.ACTION_STOP);
            EventBus.getDefault().post(serviceEvent);
        }

        // The refresh needs a valid index because it looks the track up in the queue.
        if (refreshNotification && mCurrentTrackIndex >= 0 && mCurrentTrackIndex < mTracks.size()) {
            showNotification(mTracks.get(mCurrentTrackIndex));
        }
    }

    private void pauseMedia() {
        if (mMediaPlayer == null)
            return;

        try {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                mState = STATE_PAUSING;
                // The position is read right after pause, so resumeMedia continues from the same
                // point.
                mResumePosition = mMediaPlayer.getCurrentPosition();
                MediaServiceEvent serviceEvent = new MediaServiceEvent();
                serviceEvent.setAction(MediaServiceEvent.ACTION_PAUSE);
                EventBus.getDefault().post(serviceEvent);
                showNotification(mTracks.get(mCurrentTrackIndex));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resumeMedia() {
        if (mMediaPlayer == null)
            return;

        if (!mMediaPlayer.isPlaying()) {
            // Seeking before start makes playback continue from the paused position rather than
            // from where the player currently sits.
            if (mResumePosition >= 0) {
                mMediaPlayer.seekTo(mResumePosition);
            }

            mMediaPlayer.start();
            mState = STATE_PLAYING;
            MediaServiceEvent serviceEvent = new MediaServiceEvent();
            serviceEvent.setAction(MediaServiceEvent.ACTION_START);
            EventBus.getDefault().post(serviceEvent);
            showNotification(mTracks.get(mCurrentTrackIndex));
        }
    }

    /**
     * The getters below are read by bound clients; they run on the main thread alongside the event
     * handlers, so they see a consistent state.
     */
    public int getState() {
        return mState;
    }

    public Track getCurrentTrack() {
        if (mCurrentTrackIndex >= 0 && mTracks.size() > mCurrentTrackIndex)
            return mTracks.get(mCurrentTrackIndex);
        else
            return null;
    }

    /**
     * Returns the live queue rather than a copy, so changes by the caller alter the service's
     * queue.
     */
    public List<Track> getAllTracks() {
        return mTracks;
    }

    public int getRepeatMode() {
        return mRepeat;
    }

    public int getShuffle() {
        return mShuffle;
    }

    public int getCurrentPlayPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    /**
     * The posted event carries the current mState, so this must be called after mState has been
     * updated.
     */
    private void showNotification(Track track) {
        // 0 - update the notification
        NotificationEvent notificationEvent =
                new NotificationEvent(0, track, mState);
        EventBus.getDefault().post(notificationEvent);
    }

    /**
     * Turns broadcast actions, whose action string is a decimal MediaControlEvent code, into bus
     * events; Integer.parseInt throws for a non-numeric action, and unmatched codes are ignored.
     */
    public static class PlayerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent actionIntent) {
        int action = Integer.parseInt(actionIntent.getAction());
        switch (action) {
            case MediaControlEvent.ACTION_PLAYPAUSE: // play / pause
                MediaControlEvent controlEvent = new MediaControlEvent(MediaControlEvent.ACTION_PLAYPAUSE);
                EventBus.getDefault().post(controlEvent);
                break;
            case MediaControlEvent.ACTION_NEXT: // next
                controlEvent = new MediaControlEvent(MediaControlEvent.ACTION_NEXT);
                EventBus.getDefault().post(controlEvent);
                break;
            case MediaControlEvent.ACTION_BACK: // previous
                controlEvent = new MediaControlEvent(MediaControlEvent.ACTION_BACK);
                EventBus.getDefault().post(controlEvent);
                break;
            case MediaControlEvent.ACTION_CLOSE: // close the notification
                // Close does not send a MediaControlEvent; it posts a NotificationEvent with code
                // 1, no track and STATE_STOP, so the service's own handlers are not reached from
                // this case.
                NotificationEvent notificationEvent =
                        new NotificationEvent(1, null, STATE_STOP);
                EventBus.getDefault().post(notificationEvent);
                break;
        }
    }
}

}
