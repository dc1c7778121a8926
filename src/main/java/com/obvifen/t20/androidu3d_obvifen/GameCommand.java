/*
 * Integer command codes, a low pair (1 and 2) and a series from 101 up, each constant carrying
 * only its number; 119 and 123 are not assigned.
 */
package com.obvifen.t20.androidu3d_obvifen;

public interface GameCommand {
    int OnUnityEngineLoaded = 1;
    int GetSdkTag = 2;

    /**
     * Codes from 101 upward rise by one, except for the gaps at 119 and 123.
     */
    int Login = 101;
    int Logout = 102;
    int LogEvent = 103;
    int QuitApp = 104;
    int LogGameAction = 105;
    int Pay = 106;
    int OpenWebus = 107;
    int CheckAntiStatus = 108;
    int OpenPayLimit = 109;
    int OpenRealView = 110;
    int StartVibrate = 111; // 开启震动
    int StopVibrate = 112; // 停止震动
    int ScanFile = 113;
    int InitVideoSDK = 114;
    int LoadRewardVideo = 115;
    int PlayRewardVideo = 116;
    int OpenUrlOnDefaultBrowser = 117;
    int CleanAdResource = 118;
    int ImagePicker = 120; // 平台选取照片
    int CheckPermission = 121; // 检查平台权限
    int GetSHA1 = 122; // 获取SHA1
    int CallVoice = 124; // 调起语音

}
