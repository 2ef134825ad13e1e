/*
 * Replaces the To text with the model's full To text. MessageView.bind posts this only when the
 * message has at most one recipient.
 */
package com.cisco.bce.fragment.view;

class ToTextUpdater implements Runnable {
	final MessageView owner;

	ToTextUpdater(MessageView mv) {
		owner = mv;
	}

	@Override
	public void run() {
		owner.toText.setText("");
		owner.toText.append(owner.model.getToText());
	}
}
