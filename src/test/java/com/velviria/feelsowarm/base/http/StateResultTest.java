package com.velviria.feelsowarm.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velviria.feelsowarm.base.bean.StateResult;

import org.junit.Test;

public class StateResultTest {

    @Test
    public void aSuccessfulAnswerCarriesTheState() {
        StateResult followed = GsonHolder.fromJson("{\"code\":200,\"msg\":\"ok\",\"status\":1}", StateResult.class);
        assertTrue(followed.isSuccess());
        assertTrue(followed.isStateActive());
        assertFalse(followed.isNotActive());

        StateResult notFollowed = GsonHolder.fromJson("{\"code\":200,\"status\":0}", StateResult.class);
        assertTrue(notFollowed.isNotActive());
        assertFalse(notFollowed.isStateActive());
    }

    @Test
    public void aRejectedAnswerIsNeitherStateAndShowsTheServerMessage() {
        StateResult rejected = GsonHolder.fromJson("{\"code\":403,\"message\":\"已拉黑\",\"status\":1}", StateResult.class);
        assertFalse(rejected.isSuccess());
        assertFalse(rejected.isStateActive());
        assertFalse(rejected.isNetError());
        assertEquals("已拉黑", rejected.getToast());
    }

    @Test
    public void noAnswerIsANetError() {
        StateResult none = new StateResult();
        none.setCode(StateResult.CODE_NET_ERROR);
        assertTrue(none.isNetError());
        assertFalse(none.isSuccess());
    }

    @Test
    public void httpBaseModelReadsMsgOrMessage() {
        HttpBaseModel model = GsonHolder.fromJson("{\"code\":201,\"message\":\"已保存\",\"status\":1}", HttpBaseModel.class);
        assertEquals(201, model.getCode());
        assertEquals("已保存", model.getMsg());
        assertTrue(model.isStatusSuccess());
        assertFalse(model.isRequestError());
    }
}
