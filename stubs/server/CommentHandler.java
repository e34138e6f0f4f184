// Part of the API stand-in (see ApiServer): the paths of the comment module (comments, replies, chosen comments).
package server;

public class CommentHandler implements ApiServer.Handler {

    @Override
    public void register(ApiServer server) {
    }
}
