/*
 * Stand-in for the YouTube Android Player API, which is not served here: why a player could not
 * be initialised.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    NETWORK_ERROR
}
