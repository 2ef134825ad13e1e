/*
 * Replaces the Bcc text with the model's full Bcc text. MessageView.bind posts this only when the
 * message has at most one recipient.
 */
package com.cisco.bce.fragment.view;

class BccTextUpdater implements Runnable {
	final MessageView owner;

	BccTextUpdater(MessageView mv) {
		owner = mv;
	}

	@Override
	public void run() {
		owner.bccText.setText("");
		owner.bccText.append(owner.model.getBccText());
	}
}
