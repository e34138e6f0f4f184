package com.velviria.feelsowarm.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velviria.feelsowarm.base.bean.UpingMicModel;
import com.velviria.feelsowarm.listen.adapter.UpingMicListNewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The six mic seats of a live room, as the room asks them: who is on a seat, whether the seats are
 * full (inviting is refused then), and whether a seated user may be operated (a seat the host or a
 * manager closed is locked).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ListenTestApp.class)
public class MicSeatsTest {

    private static UpingMicModel.UpingMicListBean seat(String wfId, int doByUser) {
        UpingMicModel.UpingMicListBean bean = new UpingMicModel.UpingMicListBean();
        bean.setWf_id(wfId);
        bean.setUser_id("u" + wfId);
        bean.setDo_by_user(doByUser);
        return bean;
    }

    @Test
    public void sixSeatsFillUpAndSeatedUsersAreFound() {
        UpingMicListNewAdapter seats = new UpingMicListNewAdapter();
        List<UpingMicModel.UpingMicListBean> list = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            list.add(seat(String.valueOf(100 + i), 0));
        }
        seats.setMicList(list);

        assertEquals(6, seats.getItemCount());
        assertFalse(seats.isFull());
        assertTrue(seats.hasWfId("103"));
        assertEquals(2, seats.findPositionByWfId("103"));
        assertFalse(seats.hasWfId("999"));

        list.add(seat("106", 0));
        seats.setMicList(list);
        assertTrue(seats.isFull());

        seats.setMicList(null);
        assertFalse(seats.isFull());
        assertFalse(seats.hasWfId("101"));
    }

    @Test
    public void aSeatClosedByTheHostIsLockedAndAbsentUsersCannotBeOperated() {
        UpingMicListNewAdapter seats = new UpingMicListNewAdapter();
        List<UpingMicModel.UpingMicListBean> list = new ArrayList<>();
        list.add(seat("201", 0));
        list.add(seat("202", 1));
        seats.setMicList(list);

        assertTrue(seats.canOperate("201"));
        assertFalse(seats.canOperate("202"));
        assertFalse(seats.canOperate("203"));
    }
}
