// Part of the API stand-in (see ApiServer): the paths of the search and tag modules (hot words, search results, tag suggestions).
package server;

public class SearchHandler implements ApiServer.Handler {

    @Override
    public void register(ApiServer server) {
    }
}
