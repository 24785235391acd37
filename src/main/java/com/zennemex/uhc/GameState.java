/*
 * Match phases that the admin commands check to allow or refuse actions.
 */
package com.zennemex.uhc;

public enum GameState {
    WAITING,
    STARTING,
    GRACE_PERIOD,
    RUNNING,
    FINAL_BATTLE,
    ENDING,
    RESETTING
}
