// Stand-in for the Agora RTC SDK, whose native engine and servers cannot be had here: no audio is captured or
// played; calls check their arguments as the engine does, succeed and fire the callbacks the engine fires (see README).
package io.agora.rtc.video;

import java.util.HashMap;
import java.util.Map;

/** Source channel and destination channels of a media relay. */
public class ChannelMediaRelayConfiguration {
    private ChannelMediaInfo srcInfo;
    private final Map<String, ChannelMediaInfo> destInfos = new HashMap<>();

    public void setSrcChannelInfo(ChannelMediaInfo srcInfo) {
        this.srcInfo = srcInfo;
    }

    public void setDestChannelInfo(String channelName, ChannelMediaInfo destInfo) {
        destInfos.put(channelName, destInfo);
    }

    public ChannelMediaInfo getSrcChannelMediaInfo() {
        return srcInfo;
    }

    public Map<String, ChannelMediaInfo> getDestChannelMediaInfos() {
        return destInfos;
    }
}
