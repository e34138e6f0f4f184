// Part of the API stand-in (see ApiServer): the paths of the ncoin module (coin records, recharge orders, exchange, withdrawals, bank cards).
package server;

public class NcoinHandler implements ApiServer.Handler {

    @Override
    public void register(ApiServer server) {
    }
}
