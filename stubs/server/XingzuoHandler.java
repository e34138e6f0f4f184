// Part of the API stand-in (see ApiServer): the paths of the constellation module (profiles, fortunes, friend weathers, records).
package server;

public class XingzuoHandler implements ApiServer.Handler {

    @Override
    public void register(ApiServer server) {
    }
}
