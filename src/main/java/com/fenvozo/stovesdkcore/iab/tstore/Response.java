package com.fenvozo.stovesdkcore.iab.tstore;

import java.util.List;

/**
 * Gson model of an answer of OneStore's in-app purchase plugin (payment, purchase history,
 * subscription change). Field names follow the plugin's JSON.
 */
public class Response {
    /**
     * Gson leaves absent objects and lists null, so result and product can be null.
     */
    public Result result;

    public static class Result {
        public String code;
        public String message;
        public String txid;
        public String receipt;
        public List<Product> product;
    }

    public static class Product {
        /**
         * Absent numbers read as 0.
         */
        public int validity;
        public double price;
        public String startDate;
        public String endDate;
        public Status status;
    }

    public static class Status {
        public String code;
    }
}
