// Stand-in for Tencent GME's ITMGContext voice service (the real GME service can't be reached here).
package com.gme.TMG;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** One voice context per process. Room requests are answered through the delegate when Poll() runs. */
public class ITMGContext {
    static final int ERR_HAS_IN_THE_STATE = 1;
    static final int ERR_INVALID_ARGUMENT = 2;
    static final int ERR_CONTEXT_NOT_START = 3;
    static final int ERR_NOT_IN_ROOM = 4;
    static final int ERR_NO_MIC_PERMISSION = 5;
    static final int ERR_AUTH_FAILED = 6;

    public interface ITMGDelegate {
        void OnEvent(ITMG_MAIN_EVENT_TYPE type, Intent data);
    }

    public enum ITMG_MAIN_EVENT_TYPE {
        ITMG_MAIN_EVENT_TYPE_ENTER_ROOM, ITMG_MAIN_EVENT_TYPE_EXIT_ROOM, ITMG_MAIN_EVNET_TYPE_USER_UPDATE
    }

    /** roomId -> open ids of the members, in the order they entered. */
    static final Map<String, Set<String>> ROOMS = new HashMap<>();
    private static ITMGContext sInstance;

    private final Context mContext;
    private final ITMGAudioCtrl mAudioCtrl = new ITMGAudioCtrl(this);
    private final List<Runnable> mPending = new ArrayList<>();
    private ITMGDelegate mDelegate;
    private String mAppId, mOpenId, mRoomId;

    private ITMGContext(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ITMGContext GetInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ITMGContext(context);
        }
        return sInstance;
    }

    public void SetTMGDelegate(ITMGDelegate delegate) {
        mDelegate = delegate;
    }

    /** appId must be a positive decimal int and openId non-empty. */
    public int Init(String appId, String openId) {
        if (TextUtils.isEmpty(openId) || appId == null || !appId.matches("0*[1-9][0-9]{0,9}")
                || Long.parseLong(appId) > Integer.MAX_VALUE) {
            return ERR_INVALID_ARGUMENT;
        }
        if (mOpenId != null && !(appId.equals(mAppId) && openId.equals(mOpenId))) {
            return ERR_HAS_IN_THE_STATE;
        }
        mAppId = appId;
        mOpenId = openId;
        return 0;
    }

    /** Leaves the room silently and forgets app, user, queued events and audio state. */
    public int Uninit() {
        leaveRoom();
        mPending.clear();
        mAudioCtrl.reset();
        mAppId = null;
        mOpenId = null;
        return 0;
    }

    /** Delivers every queued event to the delegate. */
    public void Poll() {
        List<Runnable> due = new ArrayList<>(mPending);
        mPending.clear();
        for (Runnable r : due) {
            r.run();
        }
    }

    /** Answered on the next Poll by ENTER_ROOM and, on success, USER_UPDATE (event_id 1, the members). */
    public int EnterRoom(String roomId, int roomType, byte[] authBuffer) {
        if (mOpenId == null) {
            return notStarted(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ENTER_ROOM);
        }
        mPending.add(() -> {
            Intent refusal = enterRefusal(roomId, authBuffer);
            if (refusal != null) {
                deliver(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ENTER_ROOM, refusal);
                return;
            }
            mRoomId = roomId;
            Set<String> members = ROOMS.computeIfAbsent(roomId, k -> new LinkedHashSet<>());
            members.add(mOpenId);
            deliver(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ENTER_ROOM, result(0, null));
            deliver(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_USER_UPDATE, users(1, members.toArray(new String[0])));
        });
        return 0;
    }

    /** Answered on the next Poll by EXIT_ROOM and, on success, USER_UPDATE (event_id 2, this user). */
    public int ExitRoom() {
        if (mOpenId == null) {
            return notStarted(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_EXIT_ROOM);
        }
        mPending.add(() -> {
            if (mOpenId == null || mRoomId == null) {
                deliver(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_EXIT_ROOM, result(ERR_NOT_IN_ROOM, "not in a room"));
                return;
            }
            leaveRoom();
            deliver(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_EXIT_ROOM, result(0, null));
            deliver(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_USER_UPDATE, users(2, new String[]{mOpenId}));
        });
        return 0;
    }

    /** A room request before Init: refused on the next Poll, as the service answers it. */
    private int notStarted(ITMG_MAIN_EVENT_TYPE type) {
        mPending.add(() -> deliver(type, result(ERR_CONTEXT_NOT_START, "context not initialised")));
        return ERR_CONTEXT_NOT_START;
    }

    /** 0 when the app holds RECORD_AUDIO, else an error code. */
    public int CheckMicPermission() {
        return mContext.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                ? 0 : ERR_NO_MIC_PERMISSION;
    }

    public ITMGAudioCtrl GetAudioCtrl() {
        return mAudioCtrl;
    }

    boolean inRoom() {
        return mRoomId != null;
    }

    boolean isMember(String openId) {
        Set<String> members = mRoomId == null ? null : ROOMS.get(mRoomId);
        return members != null && members.contains(openId);
    }

    /** Null when the request may enter, else the failing ENTER_ROOM answer. */
    private Intent enterRefusal(String roomId, byte[] authBuffer) {
        if (mOpenId == null) return result(ERR_CONTEXT_NOT_START, "context not initialised");
        if (mRoomId != null) return result(ERR_HAS_IN_THE_STATE, "already in room " + mRoomId);
        if (TextUtils.isEmpty(roomId)) return result(ERR_INVALID_ARGUMENT, "empty room id");
        Object[] auth = readAuth(authBuffer);
        if (auth == null) return result(ERR_AUTH_FAILED, "malformed auth buffer");
        if (!auth[0].equals(Integer.parseInt(mAppId))) return result(ERR_AUTH_FAILED, "auth buffer is for app " + auth[0]);
        if (!auth[1].equals(roomId)) return result(ERR_AUTH_FAILED, "auth buffer is for room " + auth[1]);
        if (!auth[2].equals(mOpenId)) return result(ERR_AUTH_FAILED, "auth buffer is for user " + auth[2]);
        return null;
    }

    /** Reads {appId, roomId, openId} back from an AuthBuffer ticket (fields + 32-byte HMAC); null when malformed. */
    private static Object[] readAuth(byte[] buf) {
        if (buf == null || buf.length <= 32) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf, 0, buf.length - 32));
            if (in.readByte() != 1) {
                return null;
            }
            Object[] fields = {in.readInt(), in.readUTF(), in.readUTF()};
            return in.available() == 0 ? fields : null;
        } catch (IOException e) {
            return null;
        }
    }

    private void leaveRoom() {
        Set<String> members = mRoomId == null ? null : ROOMS.get(mRoomId);
        if (members != null && members.remove(mOpenId) && members.isEmpty()) {
            ROOMS.remove(mRoomId);
        }
        mRoomId = null;
        mAudioCtrl.devicesOff();
    }

    private void deliver(ITMG_MAIN_EVENT_TYPE type, Intent data) {
        if (mDelegate != null) {
            mDelegate.OnEvent(type, data);
        }
    }

    private static Intent result(int code, String errorInfo) {
        Intent data = new Intent().putExtra("result", code);
        return errorInfo == null ? data : data.putExtra("error_info", errorInfo);
    }

    private static Intent users(int eventId, String[] openIds) {
        return new Intent().putExtra("event_id", eventId).putExtra("user_list", openIds);
    }
}
