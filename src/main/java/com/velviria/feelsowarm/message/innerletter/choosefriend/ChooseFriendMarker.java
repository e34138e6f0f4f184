/*
 * Declares an empty public class that has no fields and no methods.
 */
package com.velviria.feelsowarm.message.innerletter.choosefriend;

public class ChooseFriendMarker {
}
