package com.midevio.sensitive.entity;

/**
 * A checked text (kept as the role name) and whether it holds sensitive words.
 */
public class SensitiveInfo {
    private String nRoleName;
    private boolean sensitive;

    public String getnRoleName() {
        return nRoleName;
    }

    public void setnRoleName(String nRoleName) {
        this.nRoleName = nRoleName;
    }

    public boolean isSensitive() {
        return sensitive;
    }

    public void setSensitive(boolean sensitive) {
        this.sensitive = sensitive;
    }
}
