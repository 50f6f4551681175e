package com.mobile.fps.cmstrike.com.net.api;

/**
 * Marks the game server's HTTP helpers.
 */
public interface NDHttpConfig {
}
