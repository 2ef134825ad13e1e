/*
 * Replaces the Cc text with the model's full Cc text. MessageView.bind posts this only when the
 * message has at most one recipient.
 */
package com.cisco.bce.fragment.view;

class CcTextUpdater implements Runnable {
	final MessageView owner;

	CcTextUpdater(MessageView mv) {
		owner = mv;
	}

	@Override
	public void run() {
		owner.ccText.setText("");
		owner.ccText.append(owner.model.getCcText());
	}
}
