// Part of the API stand-in (see ApiServer): the paths of the warmword module (warm words and warm cards).
package server;

public class WarmwordHandler implements ApiServer.Handler {

    @Override
    public void register(ApiServer server) {
    }
}
