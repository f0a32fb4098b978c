/*
 * Gson bean for the extra of a reminder-remove result, which is JSON text of the form
 * {"content":[{"vid":"...", ...}, ...]}: one entry per reminder to remove. Only the vid of each
 * entry is read; the other fields of an entry (date, time, event, ...) are ignored by Gson.
 */
package com.cyratra.yz_duivoice.voiceParse.bean;

import java.util.List;

public class RemoveReminderBean {

    private List<ContentBean> content;

    public List<ContentBean> getContent() {
        return content;
    }

    public static class ContentBean {
        /**
         * Reminder id, the same value that setDuiAlarm was given when the reminder was inserted.
         */
        private String vid;

        public String getVid() {
            return vid;
        }
    }
}
