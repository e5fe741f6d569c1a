/*
 * SignInCommand implements it: start begins the sign-in, and setStatus later reports the outcome.
 */
package com.dortatia.musicdropnplay.player;

/** The sign-in command: start() begins it, setStatus gives its outcome (0 signed in, 1 not). */
public interface PendingCommand {
    void start();
    void setStatus(int status);
}
