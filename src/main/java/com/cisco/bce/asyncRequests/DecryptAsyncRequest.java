/*
 * Decrypts an encrypted envelope through the controller and turns the result into parcelables in a
 * Bundle for the caller. execute optionally builds request parameters from per-account preferences
 * and uploads the payload. It copies recipients and status into the cover and Request, then
 * branches on the returned status. On status 0, storeDecryptedMessage writes the envelope and each
 * segment to storage URIs and collects attachments. It also builds an HTML body whose inline image
 * references become data URIs, plus a preference bundle from the response headers. The instance
 * fields are set through the setters or the Parcel constructor before execute runs, and execute
 * reads them.
 */
package com.cisco.bce.asyncRequests;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.ContentStorage;
import com.cisco.bce.applicationController.ControllerException;
import com.cisco.bce.applicationController.ControllerType;
import com.cisco.bce.applicationController.ServiceException;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.dbObject.Message;
import com.cisco.bce.dbObject.Priority;
import com.cisco.bce.envelope.EnvelopeParser;
import com.cisco.bce.envelope.MessageBar;
import com.cisco.bce.envelope.TocAnalyzer;
import com.cisco.bce.emailclient.util.MailAccountUtils;
import com.cisco.bce.h.EncryptionPrefs;
import com.cisco.bce.holder.ValueHolder;
import com.cisco.bce.model.AndroidEnvelopeContent;
import com.cisco.bce.model.AndroidEnvelopeCover;
import com.cisco.bce.model.Attachment;
import com.cisco.bce.model.Auth;
import com.cisco.bce.model.Request;
import com.cisco.bce.model.SecureMailBody;
import com.cisco.bce.model.SingleRecipient;
import com.cisco.bce.preference.PreferenceUtils;
import com.cisco.bce.resources.StringResources;
import com.cisco.bce.service.ServiceBridge;
import com.cisco.bce.service.ServiceComponents;
import com.cisco.bce.service.ServiceHolder;
import com.cisco.bce.service.ServiceHost2;
import com.cisco.bce.uri.UriBuilder;
import com.cisco.bce.utils.BundleUtils;
import com.cisco.bce.utils.DeviceInfo;
import com.cisco.bce.utils.FileUtils;
import com.norsarix.envelope3.EnvelopeContent;
import com.norsarix.envelope3.EnvelopeSegment;
import com.norsarix.h.codec.Base642;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.exception.ExceptionUtils;

public class DecryptAsyncRequest extends SdkAsyncRequest {

    /**
     * Matches the start of an img tag up to and including the opening quote of its src attribute,
     * so end() lands on the first character of the image name. The lazy .*? stops at the first
     * src, and only literal spaces are allowed around the equals sign. For example, in <img
     * class="x" src="a.png"> the match ends just before a.png.
     */
    private static Pattern imgSrcPattern = Pattern.compile("<[ ]*img.*?src[ ]*=[ ]*\"");

    /**
     * Receives the status, error text and payload that the caller reads back from the bundle under
     * the Request class name.
     */
    private Request request;
    private AndroidEnvelopeCover envelopeCover;
    private AndroidEnvelopeContent envelopeContent;
    private Auth auth;
    /**
     * Only placed into the bundle. writeToParcel does not write it, so an instance rebuilt from a
     * Parcel has a null message.
     */
    private Message message;
    /**
     * Joined to the username to form the preference key for request parameters, and also returned
     * by getSessionId.
     */
    private String pathSuffix;

    public DecryptAsyncRequest() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them (auth, request, cover, content,
     * path suffix). Changing the order in one method requires the same change in the other.
     */
    public DecryptAsyncRequest(Parcel parcel) {
        this.auth = parcel.readParcelable(Auth.class.getClassLoader());
        this.request = parcel.readParcelable(Request.class.getClassLoader());
        this.envelopeCover = parcel.readParcelable(AndroidEnvelopeCover.class.getClassLoader());
        this.envelopeContent = parcel.readParcelable(AndroidEnvelopeContent.class.getClassLoader());
        this.pathSuffix = parcel.readString();
    }

    @Override
    public Request getRequest() {
        return this.request;
    }

    @Override
    public void setRequest(Request request) {
        this.request = request;
    }

    /**
     * Does nothing when the holder has no EncryptionPrefs. Otherwise the Request is always put
     * into the bundle, whether the call succeeds, reports a server status or throws.
     */
    @Override
    public void execute(ServiceBridge serviceBridge, ServiceHost2 componentFactory, ValueHolder holder, byte[] payload,
                        Bundle bundle) {

        // Locals shadow the fields and fall back to empty objects. A missing field therefore does
        // not stop the call, but the fallback object is not stored back into the field.
        Auth auth = (this.auth != null) ? this.auth : new Auth();
        Request request = (this.request != null) ? this.request : new Request();
        AndroidEnvelopeCover envelopeCover = (this.envelopeCover != null) ? this.envelopeCover
                : new AndroidEnvelopeCover();

        EncryptionPrefs prefs = holder.getValue();
        if (prefs != null) {
            String username = auth.getUsername();
            String password = auth.getPassword();
            String pathSuffix = this.pathSuffix;

            try {
                Map requestParams = null;
                if (pathSuffix != null) {
                    Uri uri = UriBuilder.configUri(username + "_" + pathSuffix);
                    String uriKey = uri.getAuthority() + "/" + uri.getPath();

                    // service request params
                    requestParams = new EncryptionPrefs(componentFactory.getServices().getStorage())
                            .buildRequestParams(componentFactory.getServices().getPreferences(uriKey));
                }
                // Drops an external secure URL that is not https before the parameters reach the
                // controller.
                if (requestParams != null) {
                    removeInsecureExternalUrl(requestParams);
                }

                // Passes null parameters when no path suffix is set.
                EnvelopeContent content = componentFactory.getController().uploadData(username, password,
                        payload, requestParams);

                // A null recipient array from the server is replaced by an empty one, so the cover
                // always gets a list.
                String[] toRecipients = content.getRecipients();
                envelopeCover.setToRecipients(SingleRecipient.fromAddresses(toRecipients != null ? toRecipients
                        : new String[0]));
                String[] ccRecipients = content.getCcRecipients();
                envelopeCover.setCcRecipients(SingleRecipient.fromAddresses(ccRecipients != null ? ccRecipients
                        : new String[0]));
                // The content type string is carried from here on as the secure URL. It decides
                // the support-status branch and becomes the content's content type.
                String url = content.getContentType();

                // The raw server status is stored as the Request's retry value. It is overwritten
                // with 1004 or 1003 only on the failure paths below.
                request.setRetries(content.getStatus());
                bundle.putParcelable(Request.class.getName(), request);
                Map headers = content.getHeaders();

                // On Android 6 and later, the session id is looked up under the resource-named key
                // in the response parameters and added as a SessionId header. The headers later
                // feed buildPreferenceBundle, so the id ends up in the content extras.
                if(DeviceInfo.isAndroidVersionAtLeast(6)) {
                    Map parameters = content.getParameters();
                    String name = componentFactory.getServices().getStorage().getString(R.string.PostX_session_id);
                    String sessionId = (String) parameters.get(name);
                    if(sessionId != null) {
                        headers.put("SessionId", sessionId);
                    }
                }

                // Statuses 2 and 200 are only logged here. They still reach the final else branch,
                // which sets the server error message as the token.
                if (content.getStatus() == 2) {
                    ApplicationContext.getAppComponent().info("Failed login attempt - " + username + " (" + envelopeCover.getThreadTopic() + ")");
                } else if (content.getStatus() == 200) {
                    ApplicationContext.getAppComponent().info("Failed login attempt - " + username + " (offline)");
                }

                if (content.getStatus() == 0) {
                    Map supportStatus = null;
                    // The support options are fetched only when the server returned a URL and no
                    // per-account request parameters were used. redirectParams maps the
                    // external-secure-url preference key, with the encryption prefix stripped, to
                    // that URL.
                    if (url != null && (requestParams == null || requestParams.isEmpty())) {
                        String domain = request.getHost();
                        Map redirectParams = new HashMap();
                        redirectParams.put(prefs.stripEncryptionPrefix(componentFactory.getServices().getStorage()
                                .getString(R.string.prefkey_external_secure_url)), url);
                        try {

                            // A ControllerException is logged and leaves supportStatus null, which
                            // leads to the 1004 error with the backend-unavailable text.
                            supportStatus = buildSupportStatus(componentFactory, prefs, redirectParams, domain);
                        } catch (ControllerException e) {
                            ApplicationContext.getAppComponent().onMessage(
                                    ServiceHolder.class.getName() + ".decryptMessage: "
                                            + ExceptionUtils.getFullStackTrace(e));
                        }

                        if (supportStatus != null) {
                            storeDecryptedMessage(componentFactory.getServices(), prefs, bundle, payload,
                                    content.getSegments(), headers, url, supportStatus);
                        } else {
                            request.setRetries(1004);
                            request.setToken(componentFactory.getServices().getStorage()
                                    .getString(R.string.msg_unavailable_access_to_backend));
                        }
                    } else {
                        // Stores the message without support parameters, so no read-by or recall
                        // preferences are written.
                        storeDecryptedMessage(componentFactory.getServices(), prefs, bundle, payload,
                                content.getSegments(), headers, url, null);
                    }
                } else if(content.getStatus() == 18) {
                    // Converts the suspension end time into remaining seconds, then into whole
                    // minutes by integer division. For example, 150 s remaining gives 2 minutes,
                    // 45 s gives 0 minutes and so uses the seconds text, and an expiry in the past
                    // uses the persistent-suspension text.
                    long tailExpiry = content.getSuspensionExpiry();
                    long tailExpiryDiff = (tailExpiry - System.currentTimeMillis()) / 1000;
                    long mins = tailExpiryDiff / 60;
                    StringResources storage = componentFactory.getServices().getStorage();
                    String errorResponseMessage = null;
                    if(mins > 0) {
                        errorResponseMessage = storage.getString(R.string.msg_recipient_suspended,
                                storage.formatString(R.plurals.minute, (int) mins, (int) mins));
                    } else if(tailExpiryDiff > 0) {
                        errorResponseMessage = storage.getString(R.string.msg_recipient_suspended,
                                storage.formatString(R.plurals.second, (int) tailExpiryDiff, (int) tailExpiryDiff));
                    } else {
                        errorResponseMessage = storage.getString(R.string.msg_recipient_suspended_persistent);
                    }
                    request.setToken(errorResponseMessage);
                } else {
                    // For any other status, the server's error message becomes the token and the
                    // content URL becomes the payload.
                    request.setToken(content.getErrorMessage());
                    request.setPayload(content.getUrl());
                }
            } catch (Exception e) {
                // Any exception from the block, including a ServiceException from
                // storeDecryptedMessage, is logged and mapped to retry value 1003 with the general
                // failure text.
                ApplicationContext.getAppComponent().onMessage(
                        ServiceHolder.class.getName() + ".decryptMessage: "
                                + ExceptionUtils.getFullStackTrace(e));
                request.setRetries(1003);
                request.setToken(componentFactory.getServices().getStorage()
                        .getString(R.string.msg_general_app_failure));
            }
            bundle.putParcelable(Request.class.getName(), request);
        }
    }

    public void setEnvelopeCover(AndroidEnvelopeCover envelopeCover) {
        this.envelopeCover = envelopeCover;
    }

    public void setEnvelopeContent(AndroidEnvelopeContent envelopeContent) {
        this.envelopeContent = envelopeContent;
    }

    public void setAuth(Auth auth) {
        this.auth = auth;
    }

    /**
     * The message is put into the bundle before processBundle runs. Its id is later read back from
     * the bundle, not from this field.
     */
    public void setMessage(Message message) {
        this.message = message;
    }

    /**
     * Writes every decrypted part to storage and fills the bundle with Auth, cover, content,
     * Message and Account. Along the way it may store read-by and recall preferences, and it
     * updates the account's new-message count and the decrypted-call counter. Failures are raised
     * as ServiceException.
     */
    private void storeDecryptedMessage(ServiceComponents components, EncryptionPrefs prefs, Bundle bundle,
                                       byte[] envelope, EnvelopeSegment[] segments, Map headers, String secureUrl,
                                       Map params) throws ServiceException {
        // Message count before processing. It stays 0 when no matching account or thread topic
        // exists, so every message counted later is treated as new.
        long aId1 = 0;
        Request request = (this.request != null) ? this.request : new Request();
        Auth auth = (this.auth != null) ? this.auth : new Auth();
        AndroidEnvelopeContent envelopeContent = (this.envelopeContent != null) ? this.envelopeContent
                : new AndroidEnvelopeContent();
        AndroidEnvelopeCover envelopeCover = (this.envelopeCover != null) ? this.envelopeCover
                : new AndroidEnvelopeCover();

        // -1 marks that no config segment has been seen yet. The segment loop replaces it once,
        // with that segment's attachment index.
        envelopeContent.setFlags(-1);
        envelopeContent.setContentType(secureUrl);

        TocAnalyzer toc = new TocAnalyzer(segments);

        envelopeCover.setReceiptRequested(toc.hasAttachment());
        // The cover's retry count is set to the byte length of the encrypted envelope.
        envelopeCover.setRetryCount(envelope.length);

        // These parcelables must be in the bundle before fromBundle and processBundle read them.
        bundle.putParcelable(Auth.class.getName(), auth);
        bundle.putParcelable(AndroidEnvelopeCover.class.getName(), envelopeCover);
        bundle.putParcelable(AndroidEnvelopeContent.class.getName(), envelopeContent);
        bundle.putParcelable(Message.class.getName(), message);

        AndroidEnvelopeCover remoteCover = AndroidEnvelopeCover.fromBundle(bundle);

        String envelopeMessageId = remoteCover.getMessageId();
        /** Find mail account for recipent */
        Account account = DatabaseManager.getDatabase().getAccountDao().findByEmail(auth.getUsername());

        // The found account's user name is replaced by the thread topic before counting, so the
        // count is taken for that topic.
        if (account != null && envelopeCover.getThreadTopic() != null) {
            account.setUserName(envelopeCover.getThreadTopic());
            aId1 = DatabaseManager.getDatabase().getMessageDao()
                    .countMessages(components.getAppController(), account, envelopeMessageId);
        }

        try {
            // Any failure in processing the bundle is logged and rethrown as ServiceException,
            // which execute turns into the general failure result.
            components.processBundle(bundle);
        } catch (Exception e2) {
            ApplicationContext.getAppComponent().onMessage(
                    ServiceHolder.class.getName() + ".parsePayload: "
                            + ExceptionUtils.getFullStackTrace(e2));
            throw new ServiceException(e2);
        }

        // Without a thread topic, the account is looked up and keyed under the name "offline".
        String optionalAccount = envelopeCover.getThreadTopic() != null ? envelopeCover.getThreadTopic() : "offline";
        String key = MailAccountUtils.getUriKey(auth.getUsername(), optionalAccount);
        Account account1 = DatabaseManager.getDatabase().getAccountDao()
                .findWithCredentials(auth.getUsername(), optionalAccount);
        // The label is the account label joined to its user name with an underscore, and it is the
        // root of every meta and part URI below.
        String label = account1.getLabel() + "_" + account1.getUserName();
        Folder folder = request.getFolder();
        String messageTag = envelopeCover.getReferences();

        // Support parameters exist only on the support-status path of execute. Both values are
        // required, and anything other than "1" (case-insensitive) is stored as "0". For example,
        // "1" stays "1", while "true" becomes "0".
        if (params != null) {
            String readBy = components.getStorage().getString(R.string.prefkey_support_readby);
            String recall = components.getStorage().getString(R.string.prefkey_support_recall);

            String readByValue = (String) params.get(prefs.stripEncryptionPrefix(readBy));
            String recallValue = (String) params.get(prefs.stripEncryptionPrefix(recall));

            if (readByValue == null || recallValue == null) {
                throw new ServiceException("Invalid server options");
            }

            // Both values go through one editor, and commit writes them synchronously before the
            // parts are stored.
            SharedPreferences.Editor editor = components.getPreferences(key).edit();
            PreferenceUtils.putPreferenceValue(components.getStorage(), editor, readBy,
                    readByValue.equalsIgnoreCase("1") ? "1" : "0");
            PreferenceUtils.putPreferenceValue(components.getStorage(), editor, recall,
                    recallValue.equalsIgnoreCase("1") ? "1" : "0");
            editor.commit();
        }
        File folder1 = null;
        // A FileNotFoundException is ignored and leaves folder1 null. The raw envelope is written
        // to the meta URI only when no file exists there yet.
        try {
            folder1 = ((ContentStorage) ApplicationContext.getStorage(ControllerType.STORAGE))
                    .getFile(UriBuilder.metaUri(label, folder, messageTag));
        } catch (FileNotFoundException e) {
        }

        if (folder1 == null) {
            components.writeUriData(UriBuilder.metaUri(label, folder, messageTag), envelope);
        }

        ArrayList<Attachment> attachments = new ArrayList<>();
        Bundle picMap = new Bundle();

        // Each segment is written to its own part URI. The index passed is the number of
        // attachments collected so far, so a segment that is not storable shares its index with
        // the next storable one.
        for (int i = 0; i < segments.length; ++i) {
            // Segments with offset 4 update the cover in the bundle with the message-bar
            // permissions.
            initMessageBar(segments[i].getData(), segments[i].getEncoding(), segments[i].getOffset(), bundle);
            Uri partUri = UriBuilder.partUri(label, folder, messageTag, toc.getType(i), segments[i].getName(),
                    attachments.size());
            components.writeUriData(partUri, segments[i].getData());

            if (toc.isStorable(i)) {
                Attachment attachment = new Attachment();
                attachment.setName(segments[i].getName());
                attachment.setUri(partUri.toString());
                attachment.setSize(segments[i].getData().length);
                attachment.setHidden(toc.isHidden(i));
                attachments.add(attachment);

                // Inline attachments map their name to their URI in picMap. buildMailBody uses
                // this map to rewrite img src values.
                if (attachment.isInline()) {
                    picMap.putString(attachment.getName(), attachment.getUri());
                }
            }
            // Only the first config segment counts, because the flags stop being -1 after it. The
            // flags then hold the index of the last attachment added and the subject holds the
            // segment name.
            if (toc.isConfig(i, prefs) && envelopeContent.getFlags() == -1) {
                envelopeContent.setFlags(attachments.size() - 1);
                envelopeContent.setSubject(segments[i].getName());
            }
        }

        SecureMailBody body;
        try {
            // The body always comes from segment 0, so at least one segment is assumed. If segment
            // 0 is not readable, the body is empty.
            body = buildMailBody(segments[0].getData(), segments[0].getEncoding(), toc.isReadable(0), picMap);
        } catch (IOException e1) {
            throw new ServiceException(e1);
        }

        envelopeContent.setBody(body);
        envelopeContent.setAttachments(attachments);
        envelopeContent.setMetadata(picMap);

        // The auth cache is stored only for medium-priority covers.
        if (envelopeCover.getPriority() == Priority.MEDIUM.getValue()) {
            storeAuthCache(components, auth, label, key);
        }

        envelopeContent.setExtras(buildPreferenceBundle(prefs, components.getStorage(), headers));

        bundle.putParcelable(Account.class.getName(), account1);
        bundle.putParcelable(AndroidEnvelopeCover.class.getName(), envelopeCover);
        bundle.putParcelable(AndroidEnvelopeContent.class.getName(), envelopeContent);

        // The account's id is taken from the account found by the username's email, which is
        // required to exist here.
        account1.setId(DatabaseManager.getDatabase().getAccountDao()
                .findByEmail(auth.getUsername()).getId());
        // The difference between the counts after and before processing is passed as the account
        // status. For example, 10 before and 12 after gives 2.
        long aId2 = DatabaseManager.getDatabase().getMessageDao()
                .countMessages(components.getAppController(), account1, envelopeMessageId);
        ApplicationContext.setLastStartTime(account1.getId());
        // The Message is read back from the bundle, so the one left there by processBundle
        // supplies the id.
        ApplicationContext.setFirstStartTime(((Message) bundle.getParcelable(Message.class.getName())).getId());
        components.setAccountStatus((int) (aId2 - aId1), account1);

        increaseCallHomeCounter(components, prefs, key,
                components.getStorage().getString(R.string.prefkey_call_home_decrypted_count));
    }

    private void removeInsecureExternalUrl(Map params) {
        if (params.containsKey("external.secure.url")) {
            String value = params.get("external.secure.url").toString();
            if (value != null && !value.startsWith("https://")) {
                params.remove("external.secure.url");
            }
        }
    }

    private void initMessageBar(byte[] data, String type, int offset, Bundle bundle) throws ServiceException {
        // only segments of kind 4 carry the message bar settings
        if (offset == 4) {
            try {
                // Reads the cover back from the bundle, sets the flags and puts it back. The
                // encrypted, signed and draft flags carry the reply, reply-all and forward
                // permissions.
                AndroidEnvelopeCover envelopeCover = AndroidEnvelopeCover.fromBundle(bundle);
                // The segment's encoding is used as the charset name. An unknown charset is logged
                // and raised as ServiceException.
                MessageBar messageBar = new EnvelopeParser().parseForMessageBar(new String(data, type));
                envelopeCover.setEncrypted(messageBar.isReplyAllowed());
                envelopeCover.setSigned(messageBar.isReplyAllAllowed());
                envelopeCover.setDraft(messageBar.isForwardAllowed());
                bundle.putParcelable(AndroidEnvelopeCover.class.getName(), envelopeCover);
            } catch (UnsupportedEncodingException e) {
                ApplicationContext.getAppComponent().onMessage(
                        ServiceHolder.class.getName() + ".initMessageBar: "
                                + ExceptionUtils.getFullStackTrace(e));
                throw new ServiceException(e);
            }
        }
    }

    /**
     * Copies the part text line by line, replacing each img src name that appears in metadata with
     * a data URI. A name that cannot be converted is written unchanged. Every output line ends
     * with a newline.
     */
    private SecureMailBody buildMailBody(byte[] part, String type, boolean isReadable, Bundle metadata)
            throws IOException {
        BufferedReader r = null;
        StringWriter w = null;
        SecureMailBody body = new SecureMailBody();

        if (isReadable) {
            try {
                r = new BufferedReader(new StringReader(new String(part, type)));
                w = new StringWriter();
                String line;
                while ((line = r.readLine()) != null) {
                    // replace inline image references with data URIs where possible
                    int pos = 0;
                    Matcher m = imgSrcPattern.matcher(line);
                    // For <img src="a.png"> with a.png in metadata, this writes <img src=", then
                    // the data URI, then skips writing the name. pos stays on the closing quote,
                    // so the trailing "> is copied after the loop.
                    while (m.find()) {
                        int i1 = m.end();
                        w.write(line.substring(pos, i1));
                        pos = line.indexOf('\"', i1);
                        if (pos != -1 && metadata != null) {
                            String imgName = line.substring(i1, pos);
                            String imgUri = metadata.getString(imgName);
                            if (imgUri != null) {
                                String dataUri = toInlineDataUri(imgUri);
                                if (dataUri != null) {
                                    w.write(dataUri);
                                    continue;
                                }
                            }
                            w.write(imgName);
                        }
                    }
                    w.write(line.substring(pos));
                    w.write('\n');
                }
            } finally {

                if (r != null) {
                    r.close();
                }

                if (w != null) {
                    w.flush();
                    w.close();
                }
            }
            // Unreadable parts and readable ones both get an empty parts list. Only the text
            // differs.
            body.setText(w != null ? w.toString() : "");
            body.setParts(new ArrayList<>());
        } else {
            body.setText("");
            body.setParts(new ArrayList<>());
        }
        return body;
    }

    /**
     * Returns data:<mime>;base64,<data> for a stored file with a known MIME type. It returns null
     * when the file is missing, the type is unknown or reading fails.
     */
    private String toInlineDataUri(String uri) {
        final Uri id = Uri.parse(uri);
        String body = null;
        if (id != null) {
            ContentStorage storage = (ContentStorage) ApplicationContext.getStorage(ControllerType.STORAGE);
            File file = null;
            try {
                file = storage.getFile(id);
            } catch (FileNotFoundException e1) {
                ApplicationContext.getAppComponent().onMessage(
                        DecryptAsyncRequest.class.getName() + ".load: "
                                + ExceptionUtils.getFullStackTrace(e1));
            }

            if (file != null) {
                String contentType = FileUtils.getMimeType(FileUtils.getFileExtension(file));
                if (!TextUtils.isEmpty(contentType)) {
                    FileInputStream instream = null;
                    try {
                        instream = new FileInputStream(file);
                        // The buffer is sized to the file length and filled with a single read
                        // call.
                        byte[] imgData = new byte[(int) file.length()];
                        instream.read(imgData);
                        String encodedImg = Base642.encodeBytesToCharset(imgData, "UTF-8");
                        body = encodedImg;
                    } catch (IOException e2) {
                        ApplicationContext.getAppComponent().onMessage(
                                DecryptAsyncRequest.class.getName() + ".load: "
                                        + ExceptionUtils.getFullStackTrace(e2));
                    } finally {
                        if (instream != null) {
                            try {
                                instream.close();
                            } catch (IOException e2) {
                                ApplicationContext.getAppComponent().onMessage(
                                        DecryptAsyncRequest.class.getName() + ".load: "
                                                + ExceptionUtils.getFullStackTrace(e2));
                            }
                        }
                    }

                    try {
                        // The file is deleted once its type is known, whether or not the read
                        // succeeded. The image then exists only inside the returned data URI.
                        storage.deleteFile(id);
                    } catch (FileNotFoundException e1) {
                        ApplicationContext.getAppComponent().onMessage(
                                DecryptAsyncRequest.class.getName() + ".load: "
                                        + ExceptionUtils.getFullStackTrace(e1));
                    }

                    if (body != null) {
                        body = "data:" + contentType + ";base64," + body;
                    }
                }
            }
        }
        return body;
    }

    /**
     * Turns the response headers into the content extras. Keys are given the encryption prefix,
     * parsed algorithm entries are merged in, and display and default values are added.
     */
    private Bundle buildPreferenceBundle(EncryptionPrefs prefs, StringResources storage, Map params) {
        Bundle extras = BundleUtils.mapToBundle(params);
        prefs.prefixBundleKeys(extras);
        // Read after prefixing, so the lookup uses the key as it stands in the prefixed bundle.
        String algorithmDescriptors = extras.getString("encryption.algorithms");

        if (algorithmDescriptors != null) {
            Map algorithms = prefs.parseAlgorithmsString(algorithmDescriptors);
            for (Object o : algorithms.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                extras.putString((String) entry.getKey(), (String) entry.getValue());
            }
        }

        // Each permission present becomes readonly and turns the message bar on, and each one
        // absent is hidden. The message-bar key is set only when at least one permission is
        // present.
        if (extras.containsKey(storage.getString(R.string.prefkey_allow_reply))) {
            extras.putString(storage.getString(R.string.prefkey_allow_reply_display),
                    "readonly");
            extras.putString(storage.getString(R.string.prefkey_add_message_bar), "true");
        } else {
            extras.putString(storage.getString(R.string.prefkey_allow_reply_display),
                    "hidden");
        }

        if (extras.containsKey(storage.getString(R.string.prefkey_allow_reply_all))) {
            extras.putString(storage.getString(R.string.prefkey_allow_reply_all_display),
                    "readonly");
            extras.putString(storage.getString(R.string.prefkey_add_message_bar), "true");
        } else {
            extras.putString(storage.getString(R.string.prefkey_allow_reply_all_display),
                    "hidden");
        }

        if (extras.containsKey(storage.getString(R.string.prefkey_allow_forward))) {
            extras.putString(storage.getString(R.string.prefkey_allow_forward_display),
                    "readonly");
            extras.putString(storage.getString(R.string.prefkey_add_message_bar), "true");
        } else {
            extras.putString(storage.getString(R.string.prefkey_allow_forward_display),
                    "hidden");
        }

        // Content preferences
        if (extras.containsKey(storage.getString(R.string.prefkey_message_security)))
            extras.putString(storage.getString(R.string.prefkey_message_security_display),
                    "readonly");
        else
            extras.putString(storage.getString(R.string.prefkey_message_security_display),
                    "hidden");

        // Algorithm defaults from the resources are filled in only for keys that the headers did
        // not provide.
        if (!extras.containsKey(storage.getString(R.string.prefkey_algorithm_encryption)))
            extras.putString(storage.getString(R.string.prefkey_algorithm_encryption),
                    storage.getString(R.string.pref_dv_algorithm_encryption));

        if (!extras.containsKey(storage.getString(R.string.prefkey_algorithm_verification)))
            extras.putString(storage.getString(R.string.prefkey_algorithm_verification),
                    storage.getString(R.string.pref_dv_algorithm_verification));

        if (!extras.containsKey(storage.getString(R.string.prefkey_algorithm_keyserver_keyhash)))
            extras.putString(storage.getString(R.string.prefkey_algorithm_keyserver_keyhash),
                    storage.getString(R.string.pref_dv_algorithm_keyserver_keyhash));

        return extras;
    }

    public void setPathSuffix(String pathSuffix) {
        this.pathSuffix = pathSuffix;
    }

    /**
     * The session id is the path suffix set through setPathSuffix or read from the Parcel.
     */
    @Override
    public String getSessionId() {
        return pathSuffix;
    }

    public AndroidEnvelopeCover getEnvelopeCover() {
        return this.envelopeCover;
    }

    /**
     * Wraps this request under the BaseRequest class name key so a receiver can read it back as a
     * parcelable.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(BaseRequest.class.getName(), this);
        return bundle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes in the order the Parcel constructor reads. The message field is not written.
        parcel.writeParcelable(auth, 0);
        parcel.writeParcelable(request, 0);
        parcel.writeParcelable(envelopeCover, 0);
        parcel.writeParcelable(envelopeContent, 0);
        parcel.writeString(pathSuffix);
    }

    /**
     * Android requires this public static CREATOR field to rebuild the object from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new DecryptAsyncRequestCreator();
}
