/*
 * Holds the parsed game notice answer: a page URL and a list of notices, each with an id and a
 * title. Getters exist for the URL, the list and each title.
 */
package com.pridalio.android.gamebase.gamenotice.data;

import java.util.List;

/** The game's notices and the page that shows them. */
public class GameNoticeInfo {
    private String url;
    private List<Notice> noticeList;

    public String getUrl() {
        return url;
    }

    public List<Notice> getNoticeList() {
        return noticeList;
    }

    public static class Notice {
        private long noticeId;
        private String title;

        public String getTitle() {
            return title;
        }
    }
}
