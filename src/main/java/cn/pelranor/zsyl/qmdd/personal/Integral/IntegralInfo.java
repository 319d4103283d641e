/*
 * Carries one page of the credit record, mostly as strings and ints exactly as they were read. The
 * exchange rate and the item list are created once with the object and never replaced. Their
 * getters hand out those same objects, so code that fills or reads a page works on them in place.
 */
package cn.pelranor.zsyl.qmdd.personal.Integral;

import java.util.ArrayList;

/**
 * One page of the user's credit record: credits usable now, earned in all and given away, the
 * credits-to-beans exchange rate, the total row count and this page's rows.
 */
public class IntegralInfo {
    /**
     * Starts as an empty string rather than null, as do all the string fields here and in the
     * nested classes.
     */
    private String usableCredit = "";
    private int allIntegral;
    private int sendIntegral;
    /**
     * total counts rows over all pages, while items holds only this page's rows.
     */
    private int total;
    private final ExchangeRate exchangeRate = new ExchangeRate();
    /**
     * The list is final and has no setter, so rows are added to the list that getItems returns.
     */
    private final ArrayList<IntegralItem> items = new ArrayList<IntegralItem>();

    public String getUsableCredit() {
        return usableCredit;
    }

    public void setUsableCredit(String usableCredit) {
        this.usableCredit = usableCredit;
    }

    public int getAllIntegral() {
        return allIntegral;
    }

    public void setAllIntegral(int allIntegral) {
        this.allIntegral = allIntegral;
    }

    public int getSendIntegral() {
        return sendIntegral;
    }

    public void setSendIntegral(int sendIntegral) {
        this.sendIntegral = sendIntegral;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public ExchangeRate getExchangeRate() {
        return exchangeRate;
    }

    public ArrayList<IntegralItem> getItems() {
        return items;
    }

    /** How many credits buy how many beans. */
    public static class ExchangeRate {
        /**
         * Both amounts are strings, so turning the rate into numbers is left to whoever reads it.
         */
        private String credit = "";
        private String beans = "";

        public String getCredit() {
            return credit;
        }

        public void setCredit(String credit) {
            this.credit = credit;
        }

        public String getBeans() {
            return beans;
        }

        public void setBeans(String beans) {
            this.beans = beans;
        }
    }

    /** One credit change: why, when, added ("1") or taken ("2"), and how many. */
    public static class IntegralItem {
        private String title = "";
        private String date = "";
        /**
         * Stored as a string and not checked here, so any value other than 1 or 2 is kept as
         * given.
         */
        private String type = "";
        private String integral = "";

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getIntegral() {
            return integral;
        }

        public void setIntegral(String integral) {
            this.integral = integral;
        }
    }
}
