package com.velviria.feelsowarm.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.R;
import com.velviria.feelsowarm.base.bean.BaseMessageModel;
import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.listen_component.dialog.AccompanyInvitationDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import server.Store;

/**
 * An invitation to a 1-to-1 companion room reaching a live room, from the start through
 * the stand-ins: the listener is a companion; the user who ordered their time sends the
 * invitation as a signalling peer message (type 31), the room shows it with the inviter's name
 * from the conversation the server keeps, and accepting answers the inviter (type 31, agree).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LiveInvitationTest {

    private ListenerRun run;
    private OtherApp buyerApp;

    @After
    public void tearDown() throws Exception {
        if (buyerApp != null) {
            buyerApp.logout();
        }
        if (run != null) {
            run.close();
        }
    }

    @Test
    public void anInvitationOfTheUserWhoOrderedTheListenerShowsWithTheirNameAndAcceptingAnswersThem() throws Exception {
        run = ListenerRun.start();
        Store.Room live = run.openLive("深夜电台");
        Store.User nanzhi = run.other("13900000004", "南栀");
        run.signIn("小白", 0);
        run.store.makeCompanion(run.me.id, run.store.addSkill("情感倾听", "", "#FF8AA8"), "倾听");
        int id = run.store.addConversation(nanzhi.id, run.me.id, 15, 30).id;
        run.enter(live);

        buyerApp = new OtherApp(run.run.app, nanzhi);
        JSONObject invitation = new JSONObject().put("conversationId", String.valueOf(id)).put("action", "invitation");
        buyerApp.tell(run.me.wfId, 31, 2, "", invitation.toString());
        AppRun.settle();

        Dialog dialog = run.sheet(AccompanyInvitationDialog.class).getDialog();
        assertEquals("南栀想邀请你前往1v1房间", ListenerRun.text(dialog, R.id.vAccompanyInvitationText));
        assertEquals("接受邀请", ListenerRun.text(dialog, R.id.vAccompanyInvitationGo));
        dialog.findViewById(R.id.vAccompanyInvitationGo).performClick();
        AppRun.settle();

        assertEquals(1, buyerApp.received.size());
        BaseMessageModel answer = GsonHolder.fromJson(buyerApp.received.get(0), BaseMessageModel.class);
        assertEquals(31, answer.getType());
        JSONObject msg = new JSONObject(answer.getMsg());
        assertEquals("agree", msg.getString("action"));
        assertEquals(String.valueOf(id), msg.getString("conversationId"));
        assertTrue(run.sheet(AccompanyInvitationDialog.class) == null);
    }
}
