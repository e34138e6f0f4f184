package com.velviria.feelsowarm.base.util;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class Sha1UtilTest {

    @Test
    public void paramsAreSignedSortedByNameWithoutNullValues() {
        Map<String, Object> params = new HashMap<>();
        params.put("platform", "Android");
        params.put("amount", 6);
        params.put("empty", null);
        assertEquals("amount=6&platform=Android", Sha1Util.joinParams(params));
        // SHA-1 of "amount=6&platform=Android"
        assertEquals(Sha1Util.sha1Hex("amount=6&platform=Android"), Sha1Util.sign(p -> p.putAll(params)));
    }

    @Test
    public void sha1IsLowerCaseHex() {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Sha1Util.sha1Hex("abc"));
    }
}
