/*
 * Pairs a conversation id with its Message list and stamps that id onto every message when the
 * list is set.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class UserConversation extends Entity {
    private static final long serialVersionUID = -7343652029724869809L;

    @JsonProperty("conversation_id")
    private String conversationId;
    private List<Message> messages;

    public String getConversationId() {
        return conversationId;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setMessages(List<Message> messages) {
        // Uses the id held at this moment, so setConversationId must run first; a later id change
        // does not reach messages already stamped, and a null list throws here.
        for (Message message : messages) {
            message.setConversationId(conversationId);
        }
        this.messages = messages;
    }

    @Override
    public String toString() {
        return "UserConversation{" +
                "conversationId='" + conversationId + '\'' +
                ", messages=" + messages +
                '}';
    }
}
