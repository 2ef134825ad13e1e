package com.norsarix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class ParameterMapTest {

    private static final String VALUE = "a&b=c d+é€";

    @Test
    public void formValueSurvivesSerializeAndParse() {
        ParameterMap out = new ParameterMap();
        out.put("subject", VALUE);
        out.put("algorithm", "ARC4");
        out.put("algorithm", "SHA1");
        String wire = out.serialize();
        assertTrue(wire, wire.matches("[A-Za-z0-9%+=&._*~-]*"));

        ParameterMap in = new ParameterMap(wire);
        assertEquals(VALUE, in.get("subject"));
        assertEquals(Arrays.asList("ARC4", "SHA1"), in.get("algorithm"));
        assertEquals(0, new ParameterMap((String) null).size());
    }

    @Test
    public void urlCodecRoundTripsPerFlags() {
        assertEquals(VALUE, UrlCodec.decode(UrlCodec.encode(VALUE, 641), 641));
        assertEquals("a+b%3Dc", UrlCodec.encode("a b=c", 1));
        assertEquals("a%20b", UrlCodec.encode("a b", 128));
        assertEquals("%E9", UrlCodec.encode("é"));
        assertEquals("http://h/a%20b?x=1&y", UrlCodec.encode("http://h/a b?x=1&y", ";/?:@=&"));
        assertEquals(null, UrlCodec.encode(null, 1));
    }
}
