/*
 * Asks the controller about a user's registration and reports the result as a Request stored in
 * the caller's Bundle. The auth, request, envelope cover and address come from setters or from a
 * Parcel, read in the order writeToParcel writes them. execute sends the username with the
 * forwarded bytes and keeps the raw status in the Request's retries field. It maps selected
 * statuses to a RequestStatus operation and a token message.
 */
package com.cisco.bce.asyncRequests;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.holder.ValueHolder;
import com.cisco.bce.model.AndroidEnvelopeCover;
import com.cisco.bce.model.Auth;
import com.cisco.bce.model.Request;
import com.cisco.bce.h.EncryptionPrefs;
import com.cisco.bce.resources.StringResources;
import com.cisco.bce.service.RequestStatus;
import com.cisco.bce.service.ServiceBridge;
import com.cisco.bce.service.ServiceHost2;
import com.norsarix.envelope.impl.SecureMessage;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * Checks the registration status of the user.
 */
public class CheckRegistrationRequest
       extends SdkAsyncRequest
{
    public static final Parcelable.Creator CREATOR = new CheckRegistrationRequestCreator();

    private Auth auth;
    private Request request;
    private AndroidEnvelopeCover envelopeCover;
    private String address;


    public CheckRegistrationRequest()
    {
    }


    public CheckRegistrationRequest(Parcel parcel)
    {
        // Reads the fields in the same order writeToParcel writes them: auth, request, envelope
        // cover, address; changing one side needs the same change on the other.
        this.auth = parcel.readParcelable(Auth.class.getClassLoader());
        this.request = parcel.readParcelable(Request.class.getClassLoader());
        this.envelopeCover = parcel.readParcelable(AndroidEnvelopeCover.class.getClassLoader());
        this.address = parcel.readString();

    }


    @Override
    public Request getRequest()
    {
        return request;
    }


    public void setEnvelopeCover(AndroidEnvelopeCover envelopeCover)
    {
        this.envelopeCover = envelopeCover;
    }


    public void setAuth(Auth auth)
    {
        this.auth = auth;
    }


    @Override
    public void setRequest(Request request)
    {
        this.request = request;
    }


    @Override
    public void execute(ServiceBridge serviceBridge, ServiceHost2 component, ValueHolder valueHolder, byte[] xForwarded, Bundle bundle)
    {
        // Results go into the stored Request when one was set, otherwise into a new one, so a
        // caller can pass in its own object through setRequest.
        Request r = this.request;
        if (r == null)
            r = new Request();
        try {
            // A null auth throws here, and the catch below turns that into the general failure
            // result.
            String userId = this.auth.getUsername();

            SecureMessage sm = (SecureMessage)component.getController().sendData(userId, xForwarded, null);
            // The raw status stays as the retries value unless a branch below overrides it;
            // statuses with no branch leave the operation unchanged.
            r.setRetries(sm.getStatus());

            if (sm.getStatus() == 11) {
                // For this status the URL becomes the payload and the error message becomes the
                // token.
                r.setPayload(sm.getUrl());
                r.setToken(sm.getErrorMessage());

                r.setOperation(RequestStatus.NOT_REGISTERED);
            }
            else if (sm.getStatus() == 21) {
                r.setOperation(RequestStatus.RECIPIENT_NOT_IDENTIFIED);
            }
            else if (sm.getStatus() == 16 ||
                     sm.getStatus() == 15) {
                // Not reported as a failure.
                r.setRetries(0);
            }
            else if (sm.getStatus() == 20) {
                r.setToken(sm.getErrorMessage());
                r.setOperation(RequestStatus.ENVELOPE_LOCKED);
            }
            else if (sm.getStatus() == 18) {
                long now = System.currentTimeMillis();
                long when = sm.getSuspensionExpiry() - now;
                // Convert to seconds.
                when /= 1000L;
                // Generate an appropriate message template.
                long minutes = when / 60L;
                StringResources storage = component.getServices().getStorage();
                String msg;
                // Integer division truncates: an expiry 150000 ms ahead gives 150 s and 2 minutes,
                // 119000 ms gives 1 minute, 45000 ms gives 0 minutes and 45 seconds, and an expiry
                // already past gives the persistent message.
                if (minutes > 0L) {
                    msg = storage.formatString(R.plurals.minute, (int)minutes, (int)minutes);
                    msg = storage.getString(R.string.msg_recipient_suspended, msg);
                }
                else if (when > 0) {
                    msg = storage.formatString(R.plurals.second, (int)when, (int)when);
                    msg = storage.getString(R.string.msg_recipient_suspended, msg);
                }
                else {
                    msg = storage.getString(R.string.msg_recipient_suspended_persistent);
                }
                r.setToken(msg);
                r.setOperation(RequestStatus.RECIPIENT_SUSPENDED);
            }
        } catch (Exception e) {
            ApplicationContext.getAppComponent().onMessage(ServiceHost2.class.getName() + ".retrieveMetaData: " + ExceptionUtils.getFullStackTrace(e));
            // Any exception sets retries to 1003 and the general failure message, overwriting
            // whatever fields were set before it was thrown.
            r.setRetries(1003);
            r.setToken(component.getServices().getStorage().getString(R.string.msg_general_app_failure));
        }

        // The Request is stored under the Request class name; a null bundle throws here, outside
        // the try block.
        bundle.putParcelable(Request.class.getName(), r);
    }


    public void setAddress(String address)
    {
        this.address = address;
    }


    @Override
    public String getSessionId()
    {
        // The address set through setAddress serves as the session id.
        return this.address;
    }


    public AndroidEnvelopeCover getEnvelopeCover()
    {
        return this.envelopeCover;
    }


    public Bundle toBundle()
    {
        Bundle bundle = new Bundle();
        // Wraps this request under the BaseRequest class name key, not under its own class name.
        bundle.putParcelable(BaseRequest.class.getName(), this);
        return bundle;
    }


    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeParcelable(this.auth, 0);
        parcel.writeParcelable(this.request, 0);
        parcel.writeParcelable(this.envelopeCover, 0);
        parcel.writeString(this.address);
    }
}
