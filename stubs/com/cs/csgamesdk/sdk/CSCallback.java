// Stand-in for the CS channel SDK's result callback interface, which can't be had here.
package com.cs.csgamesdk.sdk;

/**
 * Result of a channel SDK call: onSuccess with a status code and data, or onFailure.
 */
public interface CSCallback<T> {
    void onSuccess(int code, T data);

    void onFailure();
}
