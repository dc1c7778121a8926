// Stand-in for Tencent GME's ITMGAudioCtrl (the real GME service can't be reached here).
package com.gme.TMG;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/** Mic and speaker switches (usable in a room) and volumes (0..200, default 100). */
public class ITMGAudioCtrl {
    private final ITMGContext mContext;
    private final Map<String, Integer> mSpeakerVolumes = new HashMap<>();
    private boolean mMicOn, mSpeakerOn;
    private int mMicVolume = 100;

    ITMGAudioCtrl(ITMGContext context) {
        mContext = context;
    }

    public int EnableMic(boolean enable) {
        if (!mContext.inRoom()) {
            return ITMGContext.ERR_NOT_IN_ROOM;
        }
        mMicOn = enable;
        return 0;
    }

    public int EnableSpeaker(boolean enable) {
        if (!mContext.inRoom()) {
            return ITMGContext.ERR_NOT_IN_ROOM;
        }
        mSpeakerOn = enable;
        return 0;
    }

    public int SetMicVolume(int volume) {
        if (volume < 0 || volume > 200) {
            return ITMGContext.ERR_INVALID_ARGUMENT;
        }
        mMicVolume = volume;
        return 0;
    }

    /** The mic volume while the mic is on, else 0. */
    public int GetMicLevel() {
        return mMicOn ? mMicVolume : 0;
    }

    public int SetSpeakerVolumeByOpenID(String openId, int volume) {
        if (TextUtils.isEmpty(openId) || volume < 0 || volume > 200) {
            return ITMGContext.ERR_INVALID_ARGUMENT;
        }
        mSpeakerVolumes.put(openId, volume);
        return 0;
    }

    /** The volume set for that member while the speaker is on and the member is in the room, else 0. */
    public int GetRecvStreamLevel(String openId) {
        return mSpeakerOn && mContext.isMember(openId) ? mSpeakerVolumes.getOrDefault(openId, 100) : 0;
    }

    void devicesOff() {
        mMicOn = false;
        mSpeakerOn = false;
    }

    void reset() {
        devicesOff();
        mMicVolume = 100;
        mSpeakerVolumes.clear();
    }
}
