package com.nearme.game.sdk.callback;

/**
 * Called when the player leaves the game from the exit guide.
 */
public interface GameExitCallback {
    /**
     * Set through onExit, where the latest call wins; runs after the player confirms.
     */
    void exitGame();
}
