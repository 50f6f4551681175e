package com.mobile.fps.cmstrike.com.net.en.model;

/**
 * One payment the game server knows of, read by Gson.
 */
public class PayRecord {
    public String currency;
    public String price;
    public String svrid;
    public String paytype;
    public String uid;
    public String gid;
    public String sid;
    public String paytime;
}
