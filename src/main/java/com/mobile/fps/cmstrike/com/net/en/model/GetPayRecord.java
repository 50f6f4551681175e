package com.mobile.fps.cmstrike.com.net.en.model;

import java.util.List;

/**
 * The answer to CommonAPI.get_record, read by Gson: result 0 on success, the flag to send next
 * time, and the records after the flag that was sent.
 */
public class GetPayRecord {
    public int result;
    public String flag;
    public List<PayRecord> data;
}
