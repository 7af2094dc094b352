/*
 * Serializable holder for an advertisement response, splitting it into a content part and a header
 * part that carries a result code. The two parts are inner classes reached only through the outer
 * getters and setters; every value, including the update date, is kept as an unparsed string.
 */
package com.branoro.map.sdk.rest.result;

import java.io.Serializable;

public class AdEntity implements Serializable {
    private AdContent content;
    private AdHeader header;

    public AdContent getContent() {
        return content;
    }

    public void setContent(AdContent content) {
        this.content = content;
    }

    public AdHeader getHeader() {
        return header;
    }

    public void setHeader(AdHeader header) {
        this.header = header;
    }

    /**
     * A non-static inner class, so each instance keeps a hidden reference to its enclosing
     * AdEntity, and Java serialization of an AdContent writes that enclosing object too.
     */
    public class AdContent implements Serializable {

        private String adCarr;
        private String picUrl;
        private String adLocat;
        private String adName;
        /**
         * Held as text; nothing here parses or checks the date format.
         */
        private String lastUpdateDate;

        public String getAdCarr() {
            return adCarr;
        }

        public void setAdCarr(String adCarr) {
            this.adCarr = adCarr;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public String getAdLocat() {
            return adLocat;
        }

        public void setAdLocat(String adLocat) {
            this.adLocat = adLocat;
        }

        public String getAdName() {
            return adName;
        }

        public void setAdName(String adName) {
            this.adName = adName;
        }

        public String getLastUpdateDate() {
            return lastUpdateDate;
        }

        public void setLastUpdateDate(String lastUpdateDate) {
            this.lastUpdateDate = lastUpdateDate;
        }
    }

    /**
     * Also non-static, so it carries the same hidden reference to the enclosing AdEntity as
     * AdContent.
     */
    public class AdHeader implements Serializable{

        private String resultCode;

        public String getResultCode() {
            return resultCode;
        }

        public void setResultCode(String resultCode) {
            this.resultCode = resultCode;
        }
    }
}
