package com.norsarix.keyserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.bce.envelope.AndroidEnvelopeBuilder;
import com.norsarix.envelope.config.ConfigException;
import com.norsarix.envelope.impl.EnvelopeOpener;
import com.norsarix.envelope3.EnvelopeContent;
import com.norsarix.envelope3.EnvelopeInfo;
import com.norsarix.envelope3.EnvelopeSegment;
import com.norsarix.keyserver.info.MessageInformation;
import com.norsarix.keyserver.info.RecipientInfo;
import com.norsarix.keyserver.info.SetInfoResult;
import com.norsarix.keyserver.info.impl.GetInfoRequestImpl;
import com.norsarix.keyserver.info.impl.SetInfoRequestImpl;
import com.norsarix.keyserver.response.LoginResult;
import com.norsarix.keyserver.response.impl.LoginServiceImpl;
import com.norsarix.keyverify.LocalEnvelopeBuilder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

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
        try {
            LocalEnvelopeBuilder.setConfigPath(new File("src/main/assets/config").getAbsolutePath());
        } catch (ConfigException alreadySet) {
            // set by an earlier test in this JVM
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The app's configuration: only the key server settings point it at the stand-in. */
    private Map config() {
        Map config = new HashMap();
        config.put("external.secure.url", "http://" + server.getHostPort());
        config.put("keyserver.externalurl", "http://" + server.getHostPort());
        return config;
    }

    private byte[] buildRegisteredEnvelope() throws Exception {
        LoginServiceImpl login = new LoginServiceImpl();
        login.start();
        login.setClientType(CLIENT_TYPE);
        login.addEnvelopeConfig(config());
        login.setUserId(SENDER);
        login.setPassword(SENDER_PW);
        LoginResult session = login.login();
        assertEquals(0, session.getStatus());

        Map config = config();
        config.put("SessionId", session.getDetails().get("SessionId"));
        config.put("trafficKey", session.getDetails().get("trafficKey"));
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
        message.setFrom(new InternetAddress(SENDER));
        message.setRecipient(MimeMessage.RecipientType.TO, new InternetAddress(RECIPIENT));
        message.setSubject("Figures");
        message.setText(BODY);
        message.saveChanges();

        AndroidEnvelopeBuilder builder = new AndroidEnvelopeBuilder();
        builder.start();
        builder.setClientType(CLIENT_TYPE);
        builder.setFrom(SENDER);
        builder.addEnvelopeConfig(config);
        builder.setMimeMessage(message);
        EnvelopeInfo info = builder.build();
        assertEquals(info.getError(), 0, info.getStatus());
        return info.getPayload();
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
