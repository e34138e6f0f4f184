package com.velviria.feelsowarm.mine.model;

/**
 * Event posted when a replay was deleted, so the screens showing replay counts read them again.
 */
public class ReplayNumModel {
}
