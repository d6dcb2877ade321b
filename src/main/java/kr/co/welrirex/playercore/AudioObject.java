package kr.co.welrirex.playercore;

import android.media.MediaPlayer;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * AudioObject is an object that manages audio.
 */
class AudioObject implements
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    public static enum MPS_STATES {
        MPS_IDLE,
        MPS_PREPARING,
        MPS_PREPARED,
        MPS_STARTED,
        MPS_PAUSED,
        MPS_PLAYBACK_COMPLETED,
        MPS_ERROR
    }

    MPS_STATES status;
    int id;

    MAudioMediaPlayer player;

    String path;

    boolean record;
    boolean repeat;
    float volume;
    float startSeek;

    long intervalTime; // offset of this child's start within the parent's playback.
    AudioObject parents;
    List<AudioObject> childs;

    @Override
    public void onCompletion(MediaPlayer m) {
        ULog.e(AudioManager.TAG, "onCompletion: " + id + ", path: " + path);
        completion(m);
    }

    @Override
    public boolean onError(MediaPlayer m, int what, int extra) {
        ULog.e(AudioManager.TAG, "onError: " + String.format("(%s %s)", what, extra) + ", id: " + id + ", path: " + path);
        return error(m, what, extra);
    }

    @Override
    public void onPrepared(MediaPlayer m) {
        ULog.e(AudioManager.TAG, "onPrepared: " + id + ", path: " + path);
        prepared(m, true);
    }

    public AudioObject(int id, AudioObject parents) {
        status = MPS_STATES.MPS_IDLE;
        childs = new ArrayList<AudioObject>();
        this.parents = null;
        this.id = id;
        this.parents = parents;
        intervalTime = 0;
        player = null;
        startSeek = 0;
        volume = 1.0f;
        status = MPS_STATES.MPS_IDLE;
    }

    /**
     * Add a child.
     */
    public void setChilds(AudioObject child) {
        childs.add(child);
    }

    /**
     * Remove the child.
     */
    public void removeChild(AudioObject child) {
        if (childs.contains(child)) {
            childs.remove(child);
        }
    }

    /**
     * Initialize audio variables.
     *
     * @param path      Path of the audio file
     * @param startSeek Start position in seconds
     * @param volume    Playback volume
     * @param repeat    Whether or not the audio loops
     * @param record    Record flag stored with the audio
     */
    public void setData(String path, float startSeek, float volume, boolean repeat, boolean record) {
        this.path = path;
        this.record = record;
        this.repeat = repeat;
        this.volume = volume;
        this.startSeek = startSeek;
        AudioManager.addAudioObjectList(id, this);

        if (parents == null) {
            player = new MAudioMediaPlayer();
            player.setOnErrorListener(this);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            try {
                player.setDataSource(path);
                player.setLooping(repeat);
                player.setVolume(volume, volume);
                status = MPS_STATES.MPS_PREPARING;
                player.prepareAsync();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                status = MPS_STATES.MPS_ERROR;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                status = MPS_STATES.MPS_ERROR;
            } catch (IOException e) {
                e.printStackTrace();
                status = MPS_STATES.MPS_ERROR;
            }
        } else {
            // parents not null
            intervalTime = Math.max(0, parents.getPlayingTime() - 300);
            parents.setChilds(this);
            player = parents.player;
            // A child shares its parent's state, which it keeps when it takes the player over.
            status = parents.status;
        }
        // A player that could not take the file ends the sound as an error does. Otherwise
        // start(false) only notifies, and a parent's player actually starts later, from onPrepared.
        if (status == MPS_STATES.MPS_ERROR) {
            error(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } else {
            prepared(player, false);
        }
    }

    /**
     * Precondition: setData has already set path.
     */
    public boolean isEqual(@NonNull String name) {
        return path.trim().equalsIgnoreCase(name.trim());
    }

    public boolean isEqual(int id) {
        return this.id == id;
    }

    /**
     * True when this object is the root of a chain, meaning it has no parent.
     */
    public boolean isParents() {
        return this.parents == null;
    }

    public boolean error(MediaPlayer m, int what, int extra) {
        status = MPS_STATES.MPS_ERROR;
        release();
        AudioManager.removeAudioObjectList(id);
        // Returning false tells MediaPlayer the error was not handled, so it also calls
        // onCompletion.
        return false;
    }

    public void prepared(MediaPlayer m, boolean isStart) {
        start(isStart);
    }

    public void completion(MediaPlayer m) {
        status = MPS_STATES.MPS_PLAYBACK_COMPLETED;
        release();
        AudioManager.removeAudioObjectList(id);
    }

    public void backward(float milliSec) {
        if (player != null) {
            float curPos = player.getCurrentPosition();
            // The seek target is floored at 0. A started player is restarted after the seek.
            player.seekTo((int) Math.max(0, curPos - milliSec));
            if (status == MPS_STATES.MPS_STARTED) {
                player.start();
            }
        }
    }

    /**
     * Makes this child the parent of the chain.
     * It takes over the shared player and the remaining children of its former parent, whose
     * offsets are measured again from this object's start.
     */
    public void setParents() {
        childs.clear();
        if (parents != null) {
            for (AudioObject mao : parents.childs) {
                if (!mao.equals(this)) {
                    mao.parents = this;
                    mao.intervalTime -= intervalTime;
                    childs.add(mao);
                }
            }
            parents = null;
        }
        // Listeners are re-registered so the shared player's callbacks now reach this object
        // instead of the former parent.
        if (player != null) {
            player.setOnErrorListener(this);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
        }
        // Rewinds the shared player by this object's offset, so playback resumes near where this
        // object started.
        backward(intervalTime);
        setVolume(volume);
        ULog.e(AudioManager.TAG, "setParents: " + id + ", intervalTime: " + intervalTime);
    }

    /**
     * Start playback
     */
    public void start(boolean isStart) {
        if (isStart) {
            status = MPS_STATES.MPS_PREPARED;
            // Only the root drives the shared player, and children never start it.
            MAudioMediaPlayer mediaPlayer = isParents() ? this.player : null;
            if (mediaPlayer != null) {
                mediaPlayer.start();
                if (startSeek > 0) {
                    // startSeek is in seconds, so 1.5 seeks to 1500 ms.
                    mediaPlayer.seekTo((int) (startSeek * 1000));
                } else {
                    mediaPlayer.seekTo(0);
                }
            }
            status = MPS_STATES.MPS_STARTED;
            // Children that joined while the player was preparing share its start.
            for (AudioObject mao : childs) {
                mao.status = status;
            }
        } else {
            CoreLib.notifyAudioPlayed(id);
        }
        ULog.e(AudioManager.TAG, "start: " + id + ", path: " + path + ", doPlay: " + isStart);
    }

    public boolean resume() {
        // A child checks its parent's state because it has no player of its own. It only updates
        // its own status and sends the notification.
        MPS_STATES state = isParents() ? status : parents.status;
        MAudioMediaPlayer mediaPlayer = isParents() ? player : null;
        if (state == MPS_STATES.MPS_PAUSED) {
            if (mediaPlayer != null) {
                mediaPlayer.resume();
            }
        }
        // The status is set and the notification sent whether or not the player was actually
        // paused.
        status = MPS_STATES.MPS_STARTED;
        CoreLib.notifyAudioResumed(id);
        return true;
    }

    /***
     * 일시정지 한다.
     * Pauses the sound.
     */
    public boolean pause() {
        MPS_STATES state = isParents() ? status : parents.status;
        if (state == MPS_STATES.MPS_STARTED) {
            MAudioMediaPlayer mediaPlayer = isParents() ? player : null;
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
        }
        status = MPS_STATES.MPS_PAUSED;
        CoreLib.notifyAudioPaused(id);
        return true;
    }

    /***
     * 플레이어 동작을 멈추고 이 플레이어와 관련된 자원을 해제시킨다.
     * Stops the player operation and frees the resources associated with the player.
     */
    public void release() {
        status = MPS_STATES.MPS_IDLE;
        if (isParents()) {
            if (childs.isEmpty()) {
                if (player != null) {
                    if (player.isPlaying()) {
                        player.stop();
                    }
                    player.release();
                    player = null;
                }
            } else {
                // 다음 체인의 player 를 생성하고, 나머지 자식 체인들은 새로운 체인에 연결시켜준다.
                AudioObject mao = childs.get(0); // 첫번째 child 객체를 player 로 만들어준다.
                mao.setParents(); // 바로 다음 child 가 부모가되고(parents),그외 나머지는 다음 child 에 연결시켜준다.
                childs.remove(0); // 다음 child 를 player 로 만들었기 때문에 childs 에서 제거한다.
            }
        } else {
            // parents 에서 역으로 child 삭제
            parents.removeChild(this);
        }
        ULog.e(AudioManager.TAG, "release: " + id + ", path: " + path);
        CoreLib.notifyAudioStopped(id);
    }

    /***
     * Sets the volume of the sound.
     */
    public void setVolume(float volume) {
        this.volume = volume;
        if (isParents() && player != null) {
            player.setVolume(volume, volume);
        }
    }

    public long getPlayingTime() {
        // A child reports the shared player's time less its offset, floored at 0. A player at 5000
        // with an offset of 700 gives 4300.
        long ret = player == null ? 0 : player.getPlayingTime();
        return !isParents() ? Math.max(0, ret - intervalTime) : ret;
    }
}
