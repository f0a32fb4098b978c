/*
 * Mutable holder pairing a chat id with a record id; both are plain ints and stay zero until set.
 */
package com.quavador.dla.bean;

public class ChatRead{
    private int chatId;
    private int recordId;

    public int getChatId() {
        return chatId;
    }

    public void setChatId(int chatId) {
        this.chatId = chatId;
    }

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }
}
