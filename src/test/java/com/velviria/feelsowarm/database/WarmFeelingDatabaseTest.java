package com.velviria.feelsowarm.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.arch.persistence.room.Room;

import com.velviria.feelsowarm.database.entity.live.LiveNotice;
import com.velviria.feelsowarm.database.entity.search.KeyWord;
import com.velviria.feelsowarm.database.entity.user.UserInfo;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WarmFeelingDatabaseTest {

    private WarmFeelingDatabase db;

    @Before
    public void open() {
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), WarmFeelingDatabase.class)
                .allowMainThreadQueries()
                .build();
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void theLoggedInUserIsStoredReplacedAndFoundById() {
        UserInfo user = new UserInfo();
        user.setId("u1");
        user.setToken("t1");
        user.setWf_id(1001);
        user.setUser_name("小暖");
        db.getUserInfoDao().insert(user);

        List<UserInfo> all = db.getUserInfoDao().queryUser();
        assertEquals(1, all.size());
        assertEquals("小暖", all.get(0).getUser_name());
        assertEquals(1001, all.get(0).getWf_id());

        user.setUser_name("小暖2");
        db.getUserInfoDao().update(user);
        assertEquals("小暖2", db.getUserInfoDao().queryUserById("u1").get(0).getUser_name());
        assertTrue(db.getUserInfoDao().queryUserById("nobody").isEmpty());

        db.getUserInfoDao().deleteAll();
        assertTrue(db.getUserInfoDao().queryUser().isEmpty());
    }

    @Test
    public void searchHistoryComesNewestFirstWithoutTheHotWords() {
        db.getKeyWordDao().insert(new KeyWord(null, "电台", false));
        db.getKeyWordDao().insert(new KeyWord(null, "陪聊", false));
        KeyWord hot = new KeyWord(null, "热门", true);
        db.getKeyWordDao().insert(hot);

        List<KeyWord> history = db.getKeyWordDao().queryHistory();
        assertEquals(2, history.size());
        assertEquals("陪聊", history.get(0).getKeyWord());
        assertFalse(history.get(0).getIsHot());
        assertEquals(1, db.getKeyWordDao().queryByKeyword("电台").size());

        db.getKeyWordDao().deleteHistory();
        assertTrue(db.getKeyWordDao().queryAll().isEmpty());
    }

    @Test
    public void theLastLiveNoticeIsKept() {
        LiveNotice notice = new LiveNotice();
        notice.setId("n1");
        notice.setNotice("今晚八点");
        notice.setTag("情感");
        db.getLiveNoticeDao().insert(notice);
        List<LiveNotice> stored = db.getLiveNoticeDao().queryLiveNotice();
        assertEquals("今晚八点", stored.get(0).getNotice());
        db.getLiveNoticeDao().deleteAll();
        assertTrue(db.getLiveNoticeDao().queryLiveNotice().isEmpty());
    }
}
