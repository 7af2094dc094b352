/*
 * Holds the start-page advert answer: a code and a list of adverts. Each advert has a title, a
 * start and end time, a stay time and media entries that each hold a url and a link. The fields
 * have only getters, so their values come from deserialization.
 */
package com.branoro.map.sdk.model;

import java.util.List;

/**
 * The start-page advert answer; the server sends it without the Result wrapper.
 */
public class AdModel {
    private int code;
    /**
     * Stays null rather than empty when the answer has no data field, so callers must check before
     * iterating.
     */
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private long startTime;
        private long endTime;
        /** Seconds the advert stays on screen. */
        private int stayDuration;
        /**
         * Like data, this is null when an advert has no medias field.
         */
        private List<MediasBean> medias;

        public String getTitle() {
            return title;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public int getStayDuration() {
            return stayDuration;
        }

        public List<MediasBean> getMedias() {
            return medias;
        }

        public static class MediasBean {
            private String url;
            private String link;

            public String getUrl() {
                return url;
            }

            public String getLink() {
                return link;
            }
        }
    }
}
