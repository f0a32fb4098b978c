/*
 * Asks for the unread messages of one chat (ChatRead marks them read).
 */
package com.quavador.dla.bean;

public class QueryChatUnreadMsg {
    private int chatId;

    public void setChatId(int chatId) {
        this.chatId = chatId;
    }
}
