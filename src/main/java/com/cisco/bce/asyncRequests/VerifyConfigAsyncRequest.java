/*
 * Verifies a configuration attachment. It builds the part URI from the auth username, the cover,
 * the content and the request folder, resolves that URI to a file, and asks the controller to
 * create a session from the sender, the host and the file path. The resulting error code is put
 * into the Request's retries, and a nonzero code's message goes into its token. The Request always
 * ends up in the bundle under the Request class name, and the temporary part file is deleted in
 * every case.
 */
package com.cisco.bce.asyncRequests;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.envelope.TocAnalyzer$Type;
import com.cisco.bce.holder.ValueHolder;
import com.cisco.bce.model.AndroidEnvelopeContent;
import com.cisco.bce.model.AndroidEnvelopeCover;
import com.cisco.bce.model.Auth;
import com.cisco.bce.model.Request;
import com.cisco.bce.service.ServiceBridge;
import com.cisco.bce.service.ServiceHolder;
import com.cisco.bce.service.ServiceHost2;
import com.cisco.bce.uri.UriBuilder;
import com.norsarix.envelope.config.EnvelopeInfo;

import java.io.FileNotFoundException;

import org.apache.commons.lang.exception.ExceptionUtils;

public class VerifyConfigAsyncRequest extends SdkAsyncRequest {

    public static final Parcelable.Creator CREATOR = new VerifyConfigAsyncRequestCreator();

    private String sessionId;

    private Auth auth;
    private AndroidEnvelopeCover cover;
    private Request request;
    private AndroidEnvelopeContent content;

    /**
     * Code 0 leaves the bundle as it is. Any other code reads the Request that execute has just
     * put in the bundle and sets its token to the error message, so execute must put it there
     * first.
     */
    private void applyVerifyResult(Bundle bundle, EnvelopeInfo info) {
        switch (info.getErrorCode()) {
            case 0:
                break;

            default: {
                Request requestState = bundle.getParcelable(Request.class.getName());
                requestState.setToken(info.getErrorMessage());
                bundle.putParcelable(Request.class.getName(), requestState);
            }
        }
    }

    @Override
    public Request getRequest() {
        return request;
    }

    public VerifyConfigAsyncRequest() {

    }

    /**
     * Reads auth, request, cover, content and sessionId, in the same order that writeToParcel
     * writes them.
     */
    public VerifyConfigAsyncRequest(Parcel source) {
        // reconstruct
        auth = source.readParcelable(Auth.class.getClassLoader());
        request = source.readParcelable(Request.class.getClassLoader());

        cover = source.readParcelable(AndroidEnvelopeCover.class.getClassLoader());
        content = source.readParcelable(AndroidEnvelopeContent.class.getClassLoader());

        sessionId = source.readString();
    }

    public void setContent(AndroidEnvelopeContent content) {
        this.content = content;
    }

    public void setCover(AndroidEnvelopeCover cover) {
        this.cover = cover;
    }

    public void setAuth(Auth auth) {
        this.auth = auth;
    }


    @Override
    public void setRequest(Request request) {
        this.request = request;
    }

    @Override
    public void execute(ServiceBridge serviceBridge, ServiceHost2 serviceHost, ValueHolder valueHolder, byte[] key, Bundle bundle) {
        EnvelopeInfo info = null;
        // A missing field is replaced with a fresh object so the getters below can be called. That
        // object is not stored back into the field.
        Request request2 = null == request ? new Request() : request;
        Auth auth2 = null == auth ? new Auth() : auth;
        AndroidEnvelopeCover cover2 = null == cover ? new AndroidEnvelopeCover() : cover;
        AndroidEnvelopeContent content2 = null == content ? new AndroidEnvelopeContent() : content;
        // Joins the auth username and the thread topic with an underscore, so "u" and "t" give
        // "u_t".
        String localConfigUid = auth2.getUsername() + "_" + cover2.getThreadTopic();
        Folder folder = request2.getFolder();
        // Built before the try block so that the finally block can delete the same URI even when
        // verification throws.
        Uri configPartUri = UriBuilder.partUri(localConfigUid, folder, cover2.getReferences(), TocAnalyzer$Type.ATTACH, content2.getSubject(), content2.getFlags());
        try {
            String fromAddress = cover2.getSender();
            String toAddress = request2.getHost();
            String filePath = serviceHost.getServices().getFileForUri(configPartUri).getAbsolutePath();
            info = serviceHost.getController().createSession( fromAddress,  toAddress,  filePath);
            // The error code goes into retries, so 0 means the configuration verified.
            request2.setRetries(info.getErrorCode());
            bundle.putParcelable(Request.class.getName(), request2);
            applyVerifyResult(bundle, info);
        }
        catch (Exception e)
        {
            ApplicationContext.getAppComponent().onMessage(ServiceHolder.class.getName() + ".verifyConfig: " + ExceptionUtils.getFullStackTrace(e));
            // Any exception, including one from resolving the file, gives retries 1003 and the
            // general failure text.
            request2.setRetries(1003);
            request2.setToken(serviceHost.getServices().getStorage().getString(R.string.msg_general_app_failure));
            bundle.putParcelable(Request.class.getName(), request2);
        }
        finally
        {
            // Each link is checked for null before deleteFile is called. Only
            // FileNotFoundException is caught here, so any other exception from deleteFile escapes
            // the method.
            try
            {
                if (null != serviceHost)
                if (null != serviceHost.getServices())
                {
                if (null != serviceHost.getServices().getAppController())
                {
                serviceHost.getServices().getAppController().deleteFile(configPartUri);
                }
                }
            }
            catch (FileNotFoundException ef)
            {
                ApplicationContext.getAppComponent().onMessage(ServiceHolder.class.getName() + ".verifyConfig: " + ExceptionUtils.getFullStackTrace(ef));
            }
        }
        // Put once more so that the bundle holds request2 whichever path ran.
        bundle.putParcelable(Request.class.getName(), request2);
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    public Auth getAuth() {
        return auth;
    }

    public AndroidEnvelopeCover getCover() {
        return cover;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public AndroidEnvelopeContent getContent() {
        return content;
    }

    /**
     * Stored under the BaseRequest class name key so that the receiver can pull the request back
     * out of the bundle.
     */
    public Bundle toBundle() {
        Bundle result = new Bundle();
        result.putParcelable(BaseRequest.class.getName(), this);
        return result;
    }

    /**
     * The order has to match the Parcel constructor, and sessionId comes last as a plain string.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(auth, 0);
        dest.writeParcelable(request, 0);
        dest.writeParcelable(cover, 0);
        dest.writeParcelable(content, 0);
        dest.writeString(sessionId);
    }
}
