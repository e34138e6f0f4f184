package oms.mmc.web;

/**
 * Single-entry JS bridge (MMCWKEventClient): the page posts one JSON message
 * {"methodName":..,"params":..,"callBackID":..} and the receiver runs the named bridge method.
 */
public interface IJsCallJavaCallBackV2 {

    void postMessage(String json);
}
