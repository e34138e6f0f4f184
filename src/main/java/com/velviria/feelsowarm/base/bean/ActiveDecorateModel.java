package com.velviria.feelsowarm.base.bean;

/**
 * Posted when the user put on (activated) a decoration, so the decoration lists refresh.
 */
public class ActiveDecorateModel {
}
