package com.dianping.movieheaven.model;

/**
 * Logged-in user information.
 */
public class UserInfo {

    private String username;
    private String userid;
    /**
     * Only vip has a setter. username and userid come from the stored JSON, read field by field.
     */
    private boolean vip;

    public String getUsername() {
        return username;
    }

    public String getUserid() {
        return userid;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public boolean isVip() {
        return vip;
    }
}
