/*
 * Wraps the GME ITMGContext voice SDK and reports its results to Unity as JSON strings. The static
 * init builds the shared context and a delegate that turns room entry, room exit and user update
 * events into messages for the game. CallVoice dispatches an integer "action" from a JSON request
 * to one instance method. Start initializes the SDK and begins a 33 ms Handler loop that calls
 * Poll, and Stop halts both. init must run before any instance method, since each one dereferences
 * the static context.
 */
package com.obvifen.t20.androidu3d_obvifen;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.gme.TMG.ITMGContext;
import com.gme.av.sig.AuthBuffer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceManager {
    private static final String TAG = "VoiceManager";

    /**
     * Shared by every instance and stays null until init assigns it.
     */
    static ITMGContext gmeCtx;
    static ITMGContext.ITMGDelegate itmgDelegate;
    static VoiceManager instance;

    /**
     * Created lazily, so the Handler field below binds to the looper of the thread that makes the
     * first call.
     */
    public static VoiceManager getInstance() {
        if (null == instance) {
            instance = new VoiceManager();
        }

        return instance;
    }

    /**
     * Call once before Start or EnterRoom. The delegate forwards each SDK event through the
     * singleton's callToGame.
     */
    public static void init(Context context) {
        gmeCtx = ITMGContext.GetInstance(context);
        itmgDelegate = new ITMGContext.ITMGDelegate() {
                    @Override
                    public void OnEvent(ITMGContext.ITMG_MAIN_EVENT_TYPE eventType, Intent data) {
                        if (ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ENTER_ROOM == eventType) // 进入房间事件
                        {
                            // A missing "result" extra defaults to -1, so it is reported as Fail.
                            int result      = data.getIntExtra("result", -1);
                            String error_info = data.getStringExtra("error_info");
                            if (result == 0) {
                                // enterroom success
                                getInstance().callToGame("VoiceManagerResult", "EnterRoom", "Success", "");
                            } else {
                                Log.e(TAG, "进入房间失败：" + error_info);
                                getInstance().callToGame("VoiceManagerResult", "EnterRoom", "Fail", "");
                            }
                        } else if (ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_EXIT_ROOM == eventType) // 退出房间事件
                        {
                            int result      = data.getIntExtra("result", -1);
                            String error_info = data.getStringExtra("error_info");
                            if (result == 0) {
                                // exitroom success
                                getInstance().callToGame("VoiceManagerResult", "ExitRoom", "Success", "");
                            } else {
                                Log.e(TAG, "离开房间失败：" + error_info);
                                getInstance().callToGame("VoiceManagerResult", "ExitRoom", "Fail", "");
                            }
                        } else if (ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_USER_UPDATE == eventType) // 用户事件
                        {
                            int event_id   = data.getIntExtra("event_id", 0);
                            String[] userList = data.getStringArrayExtra("user_list");
                            // Joins the ids with a trailing comma each, so ["a","b"] sends "a,b,"
                            // as value1.
                            String open_id = "";
                            for (int i = 0; i < userList.length; i++) {
                                open_id+=userList[i] + ",";
                            }
                            // Event ids other than 1, 2, 5 and 6 are read but send nothing to the
                            // game.
                            switch (event_id) {
                                case 1: // users entered the room
                                    getInstance().callToGame("VoiceManagerResult", "RoomInUser", open_id, "");
                                    break;
                                case 2: // users left the room
                                    getInstance().callToGame("VoiceManagerResult", "RoomOutUser", open_id, "");
                                    break;
                                case 5: // users started speaking
                                    getInstance().callToGame("VoiceManagerResult", "RoomSpeakingUser", open_id, "");
                                    break;
                                case 6: // users stopped speaking
                                    getInstance().callToGame("VoiceManagerResult", "RoomUnSpeakUser", open_id, "");
                                    break;
                            }

                        }
                    }
                };

        gmeCtx.SetTMGDelegate(itmgDelegate);
    }

    public void CallVoice(JSONObject params) {
        try {
            // Actions 1 to 10 each map to one method, and unknown numbers do nothing. A missing
            // key throws JSONException, which is caught below, so no message reaches the game.
            int voice_event = params.getInt("action");
            switch (voice_event) {
                case 1:
                    Start(params.getString("appId"), params.getString("openId"));
                    break;
                case 2:
                    Stop();
                    break;
                case 3:
                    EnterRoom(params.getString("appId"), params.getString("openId"), params.getString("authKey"), params.getString("roomId"));
                    break;
                case 4:
                    ExitRoom();
                    break;
                case 5:
                    // Only the exact string "True" enables, so "true" or "1" disables.
                    EnableMic(params.getString("enable").equals("True"));
                    break;
                case 6:
                    EnableSpeaker(params.getString("enable").equals("True"));
                    break;
                case 7:
                    GetRecvStreamLevel(params.getString("openId"));
                    break;
                case 8:
                    // "level" must parse as an int, and the NumberFormatException is not caught
                    // here, so it propagates out of CallVoice.
                    SetSpeakerVolumeByOpenID(params.getString("openId"), params.getString("level"));
                    break;
                case 9:
                    SetMicVolume(params.getString("level"));
                    break;
                case 10:
                    GetMicLevel();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void Start(String appId, String openId) {
        // Status 0 means success: the flag is set so the poll loop does real work, and the loop is
        // started.
        int errCode = gmeCtx.Init(appId, openId);
        if (errCode == 0) {
            is_init_success = true;
            callToGame("VoiceManagerResult", "VoiceStart", "Success", "");
            // First post of the self-rescheduling poll runnable, which then repeats about every 33
            // ms.
            mhandler.postDelayed(mRunnable, 33);
        } else {
            Log.e(TAG, "初始化Voice失败：" + errCode);
            callToGame("VoiceManagerResult", "VoiceStart", "Fail", "");
            mhandler.removeCallbacks(mRunnable);
        }
    }

    public void Stop() {
        gmeCtx.Uninit();
        is_init_success = false;
        // Sends the same VoiceStart/Fail message a failed Start sends.
        callToGame("VoiceManagerResult", "VoiceStart", "Fail", "");
        mhandler.removeCallbacks(mRunnable);
    }

    public void EnterRoom(String appId, String openId, String authKey, String roomId) {
        // appId must be numeric for parseInt. The auth buffer is built from app, room, user and
        // key, and the result arrives later as an ENTER_ROOM event, not as a return value.
        byte[] m_auth_buffer = AuthBuffer.getInstance().genAuthBuffer(Integer.parseInt(appId), roomId, openId, authKey);
        gmeCtx.EnterRoom(roomId, 1, m_auth_buffer);
    }

    public void ExitRoom() {
        gmeCtx.ExitRoom();
    }

    public void EnableMic(boolean enable) {
        // Runs the SDK mic permission check before changing the mic. An EnableMic return code of 0
        // is reported as "True", any other as "False", whatever the requested state was.
        gmeCtx.CheckMicPermission();
        if(0 == gmeCtx.GetAudioCtrl().EnableMic(enable)) {
            getInstance().callToGame("VoiceManagerResult", "EnableMic", "True", "");
        } else {
            getInstance().callToGame("VoiceManagerResult", "EnableMic", "False", "");
        }
    }

    public void EnableSpeaker(boolean enable) {
        if(0 == gmeCtx.GetAudioCtrl().EnableSpeaker(enable)) {
            getInstance().callToGame("VoiceManagerResult", "EnableSpeaker", "True", "");
        } else {
            getInstance().callToGame("VoiceManagerResult", "EnableSpeaker", "False", "");
        }
    }

    public void SetSpeakerVolumeByOpenID(String openId, String level) {
        gmeCtx.GetAudioCtrl().SetSpeakerVolumeByOpenID(openId, Integer.parseInt(level));
    }

    public void GetRecvStreamLevel(String openId) {
        // The stream level is sent as value2, with the queried openId echoed as value1.
        callToGame("VoiceManagerResult", "GetRecvStreamLevel", openId, String.valueOf(gmeCtx.GetAudioCtrl().GetRecvStreamLevel(openId)));
    }

    public void SetMicVolume(String level) {
        gmeCtx.GetAudioCtrl().SetMicVolume(Integer.parseInt(level));
    }

    public void GetMicLevel() {
        callToGame("VoiceManagerResult", "GetMicLevel", String.valueOf(gmeCtx.GetAudioCtrl().GetMicLevel()), "");
    }

    /**
     * Read on every tick of the poll runnable, so setting it false in Stop stops Poll calls even
     * if a post is still queued.
     */
    boolean is_init_success = false;
    private Handler mhandler = new Handler();
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself whether or not the SDK is initialized, so the loop ends only when
            // removeCallbacks is called.
            if(is_init_success) {
                gmeCtx.Poll();
            }
            mhandler.postDelayed(mRunnable, 33);
        }
    };

    boolean enable_capture_device = false;
    boolean enable_audio_play_device = false;

    /**
     * Every result to the game passes through here as a four-field JSON object, and empty strings
     * fill unused values.
     */
    public void callToGame(String msg_id, String event, String value1, String value2) {
        JSONObject callbackParams = new JSONObject();
        try {
            callbackParams.put("msg_id", msg_id);
            callbackParams.put("event", event);
            callbackParams.put("value1", value1);
            callbackParams.put("value2", value2);
            // Sent to the "AppRoot" object's "ReceiveNativeMessage" method, which receives the
            // whole JSON text as one string argument.
            UnityPlayer.UnitySendMessage("AppRoot", "ReceiveNativeMessage", callbackParams.toString());
            Log.e(TAG, "callToGame params args = " + callbackParams.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
