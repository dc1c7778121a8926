// Stand-in for Tencent GME's AuthBuffer signer (the real GME library can't be had here).
package com.gme.av.sig;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the room ticket. Layout: byte version 1, int appId, UTF roomId, UTF openId, then the
 * 32-byte HMAC-SHA256 of those bytes under authKey.
 */
public class AuthBuffer {
    private static AuthBuffer sInstance;

    public static synchronized AuthBuffer getInstance() {
        if (sInstance == null) {
            sInstance = new AuthBuffer();
        }
        return sInstance;
    }

    /** Returns null when roomId, openId or authKey is missing. */
    public byte[] genAuthBuffer(int appId, String roomId, String openId, String authKey) {
        if (roomId == null || openId == null || authKey == null || authKey.isEmpty()) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(1);
            out.writeInt(appId);
            out.writeUTF(roomId);
            out.writeUTF(openId);
            out.flush();
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(authKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            out.write(mac.doFinal(bytes.toByteArray()));
            out.flush();
            return bytes.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
