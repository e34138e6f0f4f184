// Part of the API stand-in (see ApiServer): the paths of the message module (greetings, contacts, friends and fans to write to, the message centre's lists).
package server;

import com.google.gson.JsonObject;

public class MessageHandler implements ApiServer.Handler {

    @Override
    public void register(ApiServer server) {
        // for job 44 (until merged): the user of an IM account (ReqUserIdModel), and a contact request
        server.on("GET", "/user/user_id", this::userOfAccount);
        server.on("POST", "/interaction/contact", this::contact);
    }

    // for job 44 (until merged)
    private Object userOfAccount(Call c) {
        String wfId = c.required("wf_id");
        for (Store.User user : c.store().users()) {
            if (String.valueOf(user.wfId).equals(wfId)) {
                JsonObject json = BaseHandler.userJson(c.store(), user, false);
                json.addProperty("user_id", user.id);
                return json;
            }
        }
        throw Call.fail(404, "用户不存在");
    }

    // for job 44 (until merged): the caller asks obj_uid to get in touch (from_guide 1: from a guide card)
    private Object contact(Call c) {
        Store.User user = c.requireUser();
        Store.User other = c.store().user(c.required("obj_uid"));
        if (other == null) {
            throw Call.fail(404, "用户不存在");
        }
        c.store().addContact(user.id, other.id, c.intParam("from_guide", 0) == 1);
        return Call.state(true);
    }
}
