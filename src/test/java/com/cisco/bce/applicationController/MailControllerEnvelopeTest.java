/*
 * Runs one password envelope through MailController under Robolectric. authorize builds it from a
 * subject, body, sender, one recipient and a file attachment. sendRawData without credentials
 * reads only its recipients, and uploadData with the recipient and password opens it. The opened
 * segments are then compared with what went in, the body first and the attachment second.
 */
package com.cisco.bce.applicationController;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cisco.bce.model.Attachment;
import com.cisco.bce.model.SingleRecipient;
import com.norsarix.envelope3.EnvelopeContent;
import com.norsarix.envelope3.EnvelopeInfo;
import com.norsarix.envelope3.EnvelopeSegment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A password envelope with an attachment, built and opened through MailController as the encrypt,
 * metadata and decrypt requests call it.
 */
@RunWith(RobolectricTestRunner.class)
public class MailControllerEnvelopeTest {

    /**
     * A new temporary folder for each test, deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void encryptedMessageWithAttachmentOpensWithItsPassword() throws Exception {
        // the application has installed its config assets and set the engine's config path
        File file = tmp.newFile("figures.csv");
        // ISO-8859-1 is also the charset used to compare the opened attachment, so the round trip
        // is checked byte for byte.
        Files.write(file.toPath(), "a,b\n1,2\n".getBytes(StandardCharsets.ISO_8859_1));
        Attachment attachment = new Attachment();
        attachment.setUri("file://" + file.getAbsolutePath());

        Map config = new HashMap();
        // The same password string is passed to uploadData below to open the envelope.
        config.put("key.value", "s3cret pass");
        MailController controller = new MailController();
        EnvelopeInfo envelope = controller.authorize("Figures", "See attached.", "alice@example.com",
                SingleRecipient.fromAddresses(new String[] {"bob@example.com"}), new ArrayList(), new ArrayList(),
                Collections.singletonList(attachment), "android", null, config, null);
        // A non-zero status fails with the engine's error message.
        assertEquals(envelope.getErrorMessage(), 0, envelope.getStatus());

        // With no credentials the envelope is not opened; only the status 200 and the recipient
        // list are checked.
        EnvelopeContent unopened = controller.sendRawData(envelope.getContent(), null);
        assertEquals(200, unopened.getStatus());
        assertArrayEquals(new String[] {"bob@example.com"}, unopened.getRecipients());

        // Opened with the recipient's address and the password; status 0 is success.
        EnvelopeContent opened = controller.uploadData("bob@example.com", "s3cret pass", envelope.getContent(), null);
        assertEquals(opened.getErrorMessage(), 0, opened.getStatus());
        EnvelopeSegment[] segments = opened.getSegments();
        // Segment 0 holds the body text in its own encoding, and segment 1 holds the attachment
        // with its file name and raw bytes.
        assertEquals("See attached.", new String(segments[0].getData(), segments[0].getEncoding()));
        assertEquals("figures.csv", segments[1].getName());
        assertEquals("a,b\n1,2\n", new String(segments[1].getData(), StandardCharsets.ISO_8859_1));
    }
}
