/*
 * Parcelable request that, on a LandscapeCompose host, asks the screen to prepare an authenticated
 * request from the extras. If the prepared request's cover has low priority and skipLowPriority is
 * false, it answers directly by passing a fresh Request with zero retries to
 * handleAuthenticationResult. Otherwise it shows the login dialog with the stored authRequest,
 * keepOpen and extras. A host of another type or a null prepared result does nothing.
 */
package com.cisco.bce.ui.fragments.requests;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.asyncRequests.AuthenticateAsyncRequest;
import com.cisco.bce.asyncRequests.BaseRequest;
import com.cisco.bce.dbObject.Priority;
import com.cisco.bce.host.PreferencesProvider;
import com.cisco.bce.model.Request;
import com.cisco.bce.resources.StringResources;
import com.cisco.bce.ui.ActivityHost;
import com.cisco.bce.ui.LandscapeCompose;
import com.cisco.bce.ui.exception.StateSavedException;

public class ComposeFragmentAuthenticateRequest extends BaseFragmentRequest {
	public static final Parcelable.Creator CREATOR = new ComposeAuthenticateRequestCreator();
	
	private AuthenticateAsyncRequest authRequest = null;
	private boolean keepOpen = false;
	private boolean skipLowPriority = false;
	private Bundle extras = null;
	
	public ComposeFragmentAuthenticateRequest() {
		super();
	}
	
	public ComposeFragmentAuthenticateRequest(Parcel in) {
		super(in);
		authRequest = in.readParcelable(AuthenticateAsyncRequest.class.getClassLoader());
		// These fields are read in the order writeToParcel writes them: auth request, keepOpen as
		// 1 or 0, extras, then skipLowPriority as 1 or 0, so both sides must change together.
		keepOpen = in.readInt() == 1;
		extras = in.readBundle();
		skipLowPriority = in.readInt() == 1;
	}
	
	public void setExtras(Bundle extras) {
		this.extras = extras;
	}
	
	public void setAuthRequest(AuthenticateAsyncRequest authRequest) {
		this.authRequest = authRequest;
	}
	
	@Override
	public void invoke(ActivityHost host, PreferencesProvider prefs, StringResources strings) {
		if (host instanceof LandscapeCompose) {
			LandscapeCompose screen = (LandscapeCompose)host;		
			Bundle result = screen.prepareAuthenticatedRequest(extras);
			
			boolean launchDialog = true;
			
			if (result != null) {
				// The prepared request is stored in the result under BaseRequest's class name as
				// its key.
				AuthenticateAsyncRequest auth = (AuthenticateAsyncRequest)result.getParcelable(BaseRequest.class.getName());
				Request req = auth.getRequest();
				
				if (auth.getCover().getPriority() == Priority.LOW.getValue() && !skipLowPriority) {
					launchDialog = false;
				} else {
					screen.showLoginDialog(authRequest, keepOpen, extras);
				}			
			
				// Low priority requests are answered directly instead of showing the dialog
				if (!launchDialog && result != null) {
					Request response = new Request();
					response.setRetries(0);
					result.putParcelable(Request.class.getName(), response);

					try {
						// A StateSavedException from the screen is caught and ignored, so invoke
						// still returns normally.
						screen.handleAuthenticationResult(result);
					} catch (StateSavedException e) {
						
					}
				}
			}
		}		
	}
	
	public void setKeepOpen(boolean keepOpen) {
		this.keepOpen = keepOpen;
	}
	
	public void setSkipLowPriority(boolean skipLowPriority) {
		this.skipLowPriority = skipLowPriority;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(authRequest, 0);
		dest.writeInt(keepOpen ? 1 : 0);
		dest.writeBundle(extras);
		dest.writeInt(skipLowPriority ? 1 : 0);
	}
}
