/*
 * Contract for showing a game animation, given a game name, a type and the screen size.
 */
package com.velviria.feelsowarm.listen_component.interf;

public interface IGameAction {

    void showGameAnimator(String gameName, String type, int screenWidth, int screenHeight);
}
