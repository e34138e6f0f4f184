// Part of the API stand-in (see ApiServer): the paths of the message module (greetings, contacts, friends and fans to write to, the message centre's lists).
package server;

public class MessageHandler implements ApiServer.Handler {

    @Override
    public void register(ApiServer server) {
    }
}
