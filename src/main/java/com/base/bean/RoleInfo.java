/*
 * Holds the player's role details as plain strings, the levels and ids included, so values pass on
 * as the game gives them; each field is public and also has a setter that assigns it directly with
 * no check or conversion.
 */
package com.base.bean;

/**
 * The player's role as the game reports it.
 */
public class RoleInfo {
    /**
     * Every field stays null until it is set.
     */
    public String playerid;
    public String rolename;
    public String rolelevel;
    public String sendtype;
    public String viplevel;
    public String serverid;
    public String servername;
    public String laborunion;

    public void setPlayerid(String playerid) {
        this.playerid = playerid;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public void setRolelevel(String rolelevel) {
        this.rolelevel = rolelevel;
    }

    public void setSendtype(String sendtype) {
        this.sendtype = sendtype;
    }

    public void setViplevel(String viplevel) {
        this.viplevel = viplevel;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    public void setLaborunion(String laborunion) {
        this.laborunion = laborunion;
    }
}
