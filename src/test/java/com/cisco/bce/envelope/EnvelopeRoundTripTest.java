/*
 * Exercises the envelope engine end to end with no key server. installConfig copies the config
 * assets into a temporary folder once per class and points LocalEnvelopeBuilder at that folder.
 * build wraps a fixed MIME message in an envelope keyed to a password, and open hands those bytes
 * to an EnvelopeOpener acting as the recipient. The config path has to be set before any builder
 * runs, which is why it happens in @BeforeClass. Each test builds its own envelope, so the tests
 * share only the config folder and the attachment file.
 */
package com.cisco.bce.envelope;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.norsarix.envelope.impl.EnvelopeOpener;
import com.norsarix.envelope.impl.SecureMessage;
import com.norsarix.envelope3.EnvelopeContent;
import com.norsarix.envelope3.EnvelopeInfo;
import com.norsarix.envelope3.EnvelopeOpenerInput;
import com.norsarix.envelope3.EnvelopeSegment;
import com.norsarix.keyverify.LocalEnvelopeBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An envelope built for a password, with no key server, opens again with that password and is
 * refused with another. Built and opened the way MailController joins the builder and the opener.
 */
public class EnvelopeRoundTripTest
{
    /**
     * As a class rule the folder lasts through every test in the class and is removed afterwards.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The subject holds a non-ASCII character, and the attachment ends in byte 0xFF under
     * ISO-8859-1. The round trip therefore has to keep accented text and raw high bytes intact.
     */
    private static final String SUBJECT = "Quarterly figures \u00e9";
    private static final String BODY = "The numbers are attached.\nRegards";
    private static final byte[] ATTACHMENT = "a,b\n1,2\n\u00ff".getBytes(StandardCharsets.ISO_8859_1);

    private static File attachment;

    /** Copies the config assets as ConfigInstaller does and points the engine at them. */
    @BeforeClass
    public static void installConfig() throws Exception
    {
        // The relative path resolves against the working directory, so the test must run from the
        // module root.
        File assets = new File("src/main/assets/config");
        File root = tmp.newFolder("bce_config");
        BufferedReader list = new BufferedReader(new FileReader(new File(assets, "configfiles.lst")));
        // configfiles.lst gives one relative path per line. A line ending in "/" creates a
        // directory and any other line copies a file. A directory must therefore be listed before
        // the files inside it, or the copy fails for lack of a parent.
        for (String line; (line = list.readLine()) != null;)
        {
            if (line.endsWith("/"))
                new File(root, line).mkdirs();
            else
                Files.copy(new File(assets, line).toPath(), new File(root, line).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        list.close();
        LocalEnvelopeBuilder.setConfigPath(root.getAbsolutePath());
        // The attachment is written once; build reads it through a FileDataSource, which is how
        // its segment comes back named figures.csv.
        attachment = new File(tmp.getRoot(), "figures.csv");
        Files.write(attachment.toPath(), ATTACHMENT);
    }

    private static byte[] build(String password) throws Exception
    {
        MimeMessage message = new MimeMessage(Session.getDefaultInstance(new Properties()));
        message.setSender(new InternetAddress("alice@example.com"));
        message.setSubject(SUBJECT);
        message.setRecipient(Message.RecipientType.TO, new InternetAddress("bob@example.com"));
        Multipart mp = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart();
        // The body is encoded as UTF-16, so the opener must report the segment's real encoding for
        // new String to give back BODY.
        text.setText(BODY, "UTF-16");
        mp.addBodyPart(text);
        MimeBodyPart file = new MimeBodyPart();
        FileDataSource source = new FileDataSource(attachment);
        file.setDataHandler(new DataHandler(source));
        file.setFileName(source.getName());
        mp.addBodyPart(file);
        message.setContent(mp);
        message.setHeader("Content-Type", "multipart/mixed;charset=UTF-16");

        Map config = new HashMap();
        // key.value carrying the password is the only config entry, so the envelope is keyed to
        // that password alone.
        config.put("key.value", password);
        AndroidEnvelopeBuilder builder = new AndroidEnvelopeBuilder();
        // start comes before every setter and build comes last.
        builder.start();
        builder.setClientType("android");
        builder.setFrom("alice@example.com");
        builder.addEnvelopeConfig(config);
        builder.setMimeMessage(message);
        builder.setMobileAddress(null);
        EnvelopeInfo info = builder.build();
        // Any status other than 0 fails the test, and the engine's error message becomes the
        // failure text.
        assertEquals(info.getErrorMessage(), 0, info.getStatus());
        return info.getContent();
    }

    private static EnvelopeContent open(byte[] envelope, String password)
    {
        EnvelopeOpenerInput opener = new EnvelopeOpener();
        opener.start();
        // The session user matches the To address set in build.
        opener.setSessionUser("bob@example.com");
        opener.setPassword(password);
        opener.setPayload(envelope);
        return opener.open();
    }

    @Test
    public void passwordEnvelopeOpensToItsSubjectBodyAndAttachment() throws Exception
    {
        EnvelopeContent content = open(build("s3cret pass"), "s3cret pass");
        assertEquals(content.getErrorMessage(), 0, content.getStatus());
        String body = null;
        byte[] file = null;
        // The attachment is found by its file name and any other text segment is taken as the
        // body. If there are several text segments, the last one wins.
        for (EnvelopeSegment segment : content.getSegments())
        {
            if ("figures.csv".equals(segment.getName()))
                file = segment.getData();
            else if (segment.getType() == EnvelopeSegment.TYPE_TEXT)
                body = new String(segment.getData(), segment.getEncoding());
        }
        // The subject is read by casting to SecureMessage, so this relies on the opener returning
        // that class.
        assertEquals(SUBJECT, ((SecureMessage) content).getSubject());
        assertEquals(BODY, body);
        assertNotNull(file);
        // ISO-8859-1 maps each byte to one character, so equal strings mean equal bytes, including
        // the final 0xFF.
        assertEquals(new String(ATTACHMENT, StandardCharsets.ISO_8859_1), new String(file, StandardCharsets.ISO_8859_1));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception
    {
        EnvelopeContent content = open(build("s3cret pass"), "guess");
        // A wrong password ends in status 200 instead of an exception.
        assertEquals(200, content.getStatus());
    }

    /** Unopened, as the metadata step reads it before the login screen: it still names its recipients. */
    @Test
    public void unopenedEnvelopeNamesItsRecipients() throws Exception
    {
        EnvelopeOpenerInput opener = new EnvelopeOpener();
        opener.start();
        opener.setSessionUser("");
        // With no user and no password the envelope stays shut, with the same status 200.
        // getRecipients still lists the To address taken from the message.
        opener.setPassword(null);
        opener.setPayload(build("s3cret pass"));
        EnvelopeContent content = opener.open();
        assertEquals(200, content.getStatus());
        assertArrayEquals(new String[] {"bob@example.com"}, content.getRecipients());
    }
}
