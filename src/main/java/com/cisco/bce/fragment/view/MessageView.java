/*
 * Binds a ComposeModel to the message-reading screen. The constructor finds every widget by id,
 * and bind must then be called to fill them. For several recipients bind shows the first address
 * with a "+n" collapse button. For at most one, it posts ToTextUpdater, CcTextUpdater or
 * BccTextUpdater, which read model and the package-visible text views. The To row takes precedence
 * over Cc, and Cc over Bcc. bind also sets the subject or action bars, loads the body into a
 * touch-blocked web view, or shows an error and hides the actions when the body is empty.
 */
package com.cisco.bce.fragment.view;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.fragment.model.ComposeModel;
import com.cisco.bce.utils.DateUtils;
import com.norsarix.util.StringConversion;

public class MessageView {

    /**
     * Package-visible so the posted updaters can read it, as are toText, ccText and bccText.
     */
    ComposeModel model;

    private TextView recipientLabel;
    private View replyView;
    private View replyAllView;
    private Button collapseToButton;
    private Button collapseCcButton;
    private Button collapseBccButton;
    private View forwardView;
    private View removeView;
    TextView toText;
    TextView ccText;
    TextView bccText;
    private View toWrapper;
    private View ccWrapper;
    private View bccWrapper;
    private TextView subjectLabel;
    private TextView dateLabel;
    private WebView bodyWebView;
    private TextView errorText;
    private LinearLayout attachmentsLayout;
    private LinearLayout subjectLayout;
    private ProgressBar progressBar;
    
    /**
     * Set by bind to the model's recipient addresses and, when there are several recipients, "+"
     * and the count of the others, otherwise an empty string.
     */
    public String[] addresses;
    public String ccSummary;
    
    /**
     * Views may be missing from a given layout. bind only null-checks subjectLayout and the four
     * action views when the body is empty.
     */
    public MessageView(View rootView, ComposeModel model){
    	super();
        recipientLabel = (TextView) rootView.findViewById(R.id.textViewRecipient);
        replyView = rootView.findViewById(R.id.landscape_reply);
        replyAllView = rootView.findViewById(R.id.landscape_reply_all);
        collapseToButton = (Button)rootView.findViewById(R.id.landscape_collapse_to);
        collapseCcButton = (Button)rootView.findViewById(R.id.landscape_collapse_cc);
        collapseBccButton = (Button)rootView.findViewById(R.id.landscape_collapse_bcc);
        forwardView = rootView.findViewById(R.id.landscape_forward);
        removeView = rootView.findViewById(R.id.landscape_remove);
        toText = (TextView) rootView.findViewById(R.id.landing_txtvDecryptedTo);
        ccText = (TextView) rootView.findViewById(R.id.landing_txtvDecryptedCc);
        bccText = (TextView) rootView.findViewById(R.id.landing_txtvDecryptedBcc);
        toWrapper = rootView.findViewById(R.id.landing_to_wrapper);
        ccWrapper = rootView.findViewById(R.id.landing_cc_wrapper);
        bccWrapper = rootView.findViewById(R.id.landing_bcc_wrapper);
        subjectLabel = (TextView) rootView.findViewById(R.id.subjectLabel);
        dateLabel = (TextView) rootView.findViewById(R.id.dateLabel);
        bodyWebView = (WebView) rootView.findViewById(R.id.my_webView_messagebody);
        errorText = (TextView) rootView.findViewById(R.id.errorMessageBody);
        attachmentsLayout = (LinearLayout) rootView.findViewById(R.id.my_linearAttachments);
        subjectLayout = (LinearLayout) rootView.findViewById(R.id.landscape_subject);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        this.model = model;
    }

    public View getReplyView() {
        return replyView;
    }
    
    public void setProgressVisible(boolean isVisible){
    	if(isVisible){
    		progressBar.setVisibility(View.VISIBLE);
    	} else {
    		progressBar.setVisibility(View.INVISIBLE);
    	}
    }

    public View getReplyAllView() {
        return replyAllView;
    }

    public Button getCollapseToButton() {
    	return collapseToButton;
    }
    
    public Button getCollapseCcButton() {
    	return collapseCcButton;
    }
    
    public Button getCollapseBccButton() {
    	return collapseBccButton;
    }
    
    public View getForwardView() {
        return forwardView;
    }

    public View getRemoveView() {
        return removeView;
    }

    public TextView getToText() {
        return toText;
    }

    public TextView getCcText() {
        return ccText;
    }

    public TextView getBccText() {
        return bccText;
    }

    public View getToWrapper() {
        return toWrapper;
    }

    public View getCcWrapper() {
        return ccWrapper;
    }

    public View getBccWrapper() {
        return bccWrapper;
    }

    public TextView getSubjectLabel() {
        return subjectLabel;
    }

    public TextView getDateLabel() {
        return dateLabel;
    }

    public WebView getBodyWebView() {
        return bodyWebView;
    }

    public LinearLayout getAttachmentsLayout() {
        return attachmentsLayout;
    }

    public LinearLayout getSubjectLayout() {
        return subjectLayout;
    }

    /**
     * Call after construction. Running it again reapplies the model, because each branch sets text
     * and visibility explicitly.
     */
    public void bind(){
        recipientLabel.setText(model.getDisplayText());
        
        // To, CC
        addresses = model.getRecipientAddresses();
        int size = model.getRecipientCount();
        // Example: 3 recipients with To present give ccSummary "+2", the first address followed by
        // " ..." in the To text, and only the To collapse button shown.
        if (size > 1) {  // several recipients: show the first one and a collapse button
            ccSummary = "+" + String.valueOf(size-1);
			if (model.hasTo()) {
				toText.setText(addresses[0] + " ...");
				collapseToButton.setVisibility(View.VISIBLE);
				collapseCcButton.setVisibility(View.GONE);
				collapseBccButton.setVisibility(View.GONE);
			}
			else if (model.hasCc()) {
				ccText.setText(addresses[0] + " ...");
				collapseToButton.setVisibility(View.GONE);
				collapseCcButton.setVisibility(View.VISIBLE);
				collapseBccButton.setVisibility(View.GONE);
			}
            else if (model.hasBcc()) {
                bccText.setText(addresses[0] + " ...");
				collapseToButton.setVisibility(View.GONE);
				collapseCcButton.setVisibility(View.GONE);
				collapseBccButton.setVisibility(View.VISIBLE);
            }
        }
		else {
			// One recipient or none: all collapse buttons are hidden and the full text is set
			// later through post. If none of To, Cc or Bcc is present, nothing is posted.
			ccSummary = "";
			collapseToButton.setVisibility(View.GONE);
	        collapseCcButton.setVisibility(View.GONE);
	        collapseBccButton.setVisibility(View.GONE);
            if (model.hasTo()) {
				toText.post(new ToTextUpdater(this));
            }
            else if (model.hasCc()) {
                ccText.post(new CcTextUpdater(this));
            }
            else if (model.hasBcc()) {
                bccText.post(new BccTextUpdater(this));
            }	
		}


		// Row visibility follows the same To, Cc, Bcc precedence. A To text equal to the
		// undisclosed-recipients string plus a comma hides the To row and leaves the Cc and Bcc
		// rows as they were.
		if (model.hasTo()) {
			if (!model.getToText().equals(ApplicationContext.getInstance().getResources().getString(R.string.title_undisclosed_recipients)+",")) {
           		toWrapper.setVisibility(View.VISIBLE);
           		collapseToButton.setText(ccSummary);
			} else {
           		toWrapper.setVisibility(View.GONE);
			}
        } else {
        	toWrapper.setVisibility(View.GONE);
			if (model.hasCc()) {
	            ccWrapper.setVisibility(View.VISIBLE);
	    		collapseCcButton.setText(ccSummary);
			} else {
	            ccWrapper.setVisibility(View.GONE);
		        // If there are no recipients of any kind, the Bcc row's visibility is left
		        // unchanged.
		        if (model.hasBcc()) {
		            bccWrapper.setVisibility(View.VISIBLE);
		    		collapseBccButton.setText(ccSummary);
		        }
			}
        }
        
        // Subject, Date
        if(subjectLayout == null){
            // layout without a subject row: show the action bars instead
            View parent = (View)(removeView.getParent());
            parent.setVisibility(View.VISIBLE);
            parent = (View)(replyView.getParent());
            parent.setVisibility(View.VISIBLE);
            parent = (View)(replyAllView.getParent());
            parent.setVisibility(View.VISIBLE);
        } else {
            // With a subject row, the date label is formatted from the model's envelope id by
            // DateUtils.formatDateShort.
            removeView.setVisibility(View.VISIBLE);
            subjectLabel.setText(model.getSubject());
            dateLabel.setText(DateUtils.formatDateShort(model.getEnvelopeId()));
        }

        // Message Body
        if(!model.isBodyEmpty()) {
            // Read only when isBodyEmpty is false.
            String body = model.getBody().getText();
            // pre-converting potentially unsafe characters to html escape
            // characters to avoid unwanted more-than-HTML-escape conversions
            String bodyText = body.replace("&amp;", "&amp;amp;").replace("&lt;", "&amp;lt;").replace("&rt;","&amp;rt;");
            // The &amp; replacement runs first. "&lt;" becomes "&amp;lt;". Run last, the &amp;
            // step would turn that into "&amp;amp;lt;".
            bodyText = StringConversion.HTMLUnescape(bodyText);
            bodyWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            // The cache is off, so the body is always rendered from the data passed below.
            bodyWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            // No base URL and no history URL. The text is loaded as HTML with UTF-8 encoding.
            bodyWebView.loadDataWithBaseURL(null,bodyText, "text/html", "UTF-8", null);
            
            // block touch input on the web view
            bodyWebView.setOnTouchListener(new TouchBlocker(this));
        } else {
            // Empty body: the web view leaves the layout and the error text takes its place.
            bodyWebView.setVisibility(View.GONE);
            errorText.setVisibility(View.VISIBLE);

            // hide the actions when there is no body
            if(replyView != null) {
                // Each action view is null-checked because findViewById returns null when the
                // layout lacks that id.
                replyView.setVisibility(View.GONE);
            }
            if(replyAllView != null) {
                replyAllView.setVisibility(View.GONE);
            }
            if(forwardView != null) {
                forwardView.setVisibility(View.GONE);
            }
            if(removeView != null) {
                removeView.setVisibility(View.GONE);
            }            
        }
    }
}
