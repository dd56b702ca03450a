/*
 * Serializable holder for a user's id, photo link and display name, with plain getters and setters
 * that store whatever they are given, null included.
 */
package com.ixvetix.colorbyletters.bean;

import java.io.Serializable;

public class User implements Serializable {
    private static final long serialVersionUID = 4958884570022101308L;
    private String uid;
    private String photoUrl;
    private String displayName;


    public String getUid() {
        return uid;
    }

    public void setUid(String str) {
        this.uid = str;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String str) {
        this.photoUrl = str;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String str) {
        this.displayName = str;
    }
}
