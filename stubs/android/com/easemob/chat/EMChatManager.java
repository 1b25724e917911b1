/*
 * Stand-in for the Easemob chat SDK, which no registry serves here. Chat is a hosted service;
 * this keeps each conversation's messages in memory, and a sent message is stored in it.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager INSTANCE = new EMChatManager();
	private final Map<String, List<EMMessage>> conversations = new HashMap<String, List<EMMessage>>();

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public synchronized List<EMMessage> getConversation(String username) {
		if (!conversations.containsKey(username)) {
			conversations.put(username, new ArrayList<EMMessage>());
		}
		return conversations.get(username);
	}

	public void sendMessage(EMMessage message) {
		getConversation(message.getTo()).add(message);
	}
}
