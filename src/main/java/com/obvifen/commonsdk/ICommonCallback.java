package com.obvifen.commonsdk;

import android.os.Bundle;

/**
 * Receives every result of QCentroSDK: a result code (see the constants in QCentroSDK), an int and
 * a String whose meaning depends on the code, and a Bundle with the code's data (may be null).
 */
public interface ICommonCallback {
    void commonCallFunc(int code, int p1, String p2, Bundle data);
}
