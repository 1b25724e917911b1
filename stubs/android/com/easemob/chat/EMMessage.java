/*
 * Stand-in for the Easemob chat SDK, which no registry serves here: a text message.
 */
package com.easemob.chat;

public class EMMessage {
	private final String to;
	private final String text;

	private EMMessage(String text, String to) {
		this.text = text;
		this.to = to;
	}

	public static EMMessage createTxtSendMessage(String text, String to) {
		return new EMMessage(text, to);
	}

	public String getTo() {
		return to;
	}

	public String getText() {
		return text;
	}
}
