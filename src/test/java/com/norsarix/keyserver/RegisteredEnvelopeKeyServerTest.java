package com.norsarix.keyserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.bce.AppMade;
import com.norsarix.envelope.impl.EnvelopeOpener;
import com.norsarix.envelope3.EnvelopeContent;
import com.norsarix.envelope3.EnvelopeSegment;
import com.norsarix.keyserver.info.MessageInformation;
import com.norsarix.keyserver.info.RecipientInfo;
import com.norsarix.keyserver.info.SetInfoResult;
import com.norsarix.keyserver.info.impl.GetInfoRequestImpl;
import com.norsarix.keyserver.info.impl.SetInfoRequestImpl;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.keyserver.KeyServerStandIn;

/** Registered envelopes against the key server stand-in, through the app's own request classes. */
@RunWith(RobolectricTestRunner.class)
public class RegisteredEnvelopeKeyServerTest {

    private static final String SENDER = "alice@example.org", SENDER_PW = "alice-pw";
    private static final String RECIPIENT = "bob@example.org", RECIPIENT_PW = "bob-pw";
    private static final String BODY = "The quarterly figures are attached.";
    private static final String CLIENT_TYPE = "android";

    private KeyServerStandIn server;

    @Before
    public void startServer() throws Exception {
        server = KeyServerStandIn.startHttp();
        server.addUser(SENDER, SENDER_PW);
        server.addUser(RECIPIENT, RECIPIENT_PW);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The app's configuration: only the key server settings point it at the stand-in. */
    private Map config() {
        return AppMade.keyServerConfig(server);
    }

    private byte[] buildRegisteredEnvelope() throws Exception {
        return AppMade.envelope(server, SENDER, SENDER_PW, AppMade.message(SENDER, "Figures", BODY, new String[] {RECIPIENT}));
    }

    private EnvelopeContent open(byte[] envelope, String password) {
        EnvelopeOpener opener = new EnvelopeOpener();
        opener.start();
        opener.setSessionUser(RECIPIENT);
        opener.setPassword(password);
        opener.addEnvelopeConfig(config());
        opener.setPayload(envelope);
        return opener.open();
    }

    private static byte[] sha1(String password) throws Exception {
        return MessageDigest.getInstance("SHA-1").digest(password.getBytes(StandardCharsets.UTF_8));
    }

    private RecipientInfo sendersRecord() throws Exception {
        GetInfoRequestImpl request = new GetInfoRequestImpl();
        request.start();
        request.setClientType(CLIENT_TYPE);
        request.setSender(SENDER);
        request.setPasswordHash(sha1(SENDER_PW));
        request.addEnvelopeConfig(config());
        MessageInformation info = request.getInfo();
        assertEquals(0, info.getStatus());
        assertEquals(1, info.getRecipients().length);
        return info.getRecipients()[0];
    }

    private static String text(EnvelopeContent content) {
        StringBuilder b = new StringBuilder();
        for (EnvelopeSegment segment : content.getSegments())
            if (segment.getData() != null) b.append(new String(segment.getData(), StandardCharsets.UTF_8));
        return b.toString();
    }

    @Test
    public void registeredEnvelopeOpensOnlyWithTheRightPasswordAndShowsReadToTheSender() throws Exception {
        byte[] envelope = buildRegisteredEnvelope();

        EnvelopeContent refused = open(envelope, "not-bobs");
        assertEquals(2, refused.getStatus());
        assertEquals(-1, sendersRecord().getLastOpenDate());

        EnvelopeContent opened = open(envelope, RECIPIENT_PW);
        assertEquals(opened.getError(), 0, opened.getStatus());
        assertTrue(text(opened), text(opened).contains(BODY));

        RecipientInfo record = sendersRecord();
        assertEquals(RECIPIENT, record.getTo());
        assertTrue(record.getLastOpenDate() > 0);
    }

    /** A set-info request from the sender for the one recipient of the message. */
    private SetInfoRequestImpl setInfo() throws Exception {
        SetInfoRequestImpl request = new SetInfoRequestImpl();
        request.start();
        request.setClientType(CLIENT_TYPE);
        request.setSender(SENDER);
        request.setPasswordHash(sha1(SENDER_PW));
        request.addRecipient(sendersRecord());
        request.addEnvelopeConfig(config());
        return request;
    }

    @Test
    public void lockedEnvelopeIsRefusedWithTheLockedStatus() throws Exception {
        byte[] envelope = buildRegisteredEnvelope();

        SetInfoRequestImpl lock = setInfo();
        lock.setLocked(true);
        lock.setStatusMessage("Sent to the wrong team");
        SetInfoResult locked = lock.getInfo();
        assertEquals(0, locked.getStatus());

        EnvelopeContent refused = open(envelope, RECIPIENT_PW);
        assertEquals(7, refused.getStatus());
        RecipientInfo record = sendersRecord();
        assertTrue(record.isSigned());
        assertEquals("Sent to the wrong team", record.getStatusMessage());
    }

    @Test
    public void expiredEnvelopeIsRefusedUntilTheExpiryIsCleared() throws Exception {
        byte[] envelope = buildRegisteredEnvelope();

        SetInfoRequestImpl expire = setInfo();
        expire.setExpiryDate(System.currentTimeMillis() - 60000);
        assertEquals(0, expire.getInfo().getStatus());
        assertEquals(5, open(envelope, RECIPIENT_PW).getStatus());

        SetInfoRequestImpl clear = setInfo();
        clear.setExpiryDate(-1);
        assertEquals(0, clear.getInfo().getStatus());
        assertEquals(-1, sendersRecord().getExpiryDate());
        assertEquals(0, open(envelope, RECIPIENT_PW).getStatus());
    }
}
