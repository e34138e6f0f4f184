// Stand-in for the Agora RTM 1.x SDK (not served, and its servers cannot be had here): clients of one process
// log in, join channels and exchange channel and peer messages through the in-process bus RtmBus (see README).
package io.agora.rtm;

/** Why a call failed: the SDK's error code of that call and a description. */
public class ErrorInfo {
    private final int errorCode;
    private final String errorDescription;

    public ErrorInfo(int errorCode, String errorDescription) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ErrorInfo{errorCode=" + errorCode + ", errorDescription='" + errorDescription + "'}";
    }
}
