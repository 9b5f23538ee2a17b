/*
 * Models a push-agreement response: a code and message plus a Value holding a service id, a
 * country code and a list of TermsAgreement entries. Value and TermsAgreement are inner,
 * non-static classes, so each instance needs an enclosing one, created as outer.new Value() and
 * value.new TermsAgreement(). Every member is a plain field with a getter and setter.
 */
package com.fenvozo.stovesdkcore.models.new_terms;

import java.util.ArrayList;

public class GetPushAgree {
    private int response_code;
    private String response_message;
    private Value value;

    public int getResponse_code() {
        return response_code;
    }

    public String getResponse_message() {
        return response_message;
    }

    public Value getValue() {
        return value;
    }

    public void setResponse_code(int response_code) {
        this.response_code = response_code;
    }

    public void setResponse_message(String response_message) {
        this.response_message = response_message;
    }

    public void setValue(Value value) {
        this.value = value;
    }

    public class Value {

        private String service_id;
        private String country_cd; // 국가 코드
        /**
         * Starts as an empty list, so the getter returns a list rather than null until a caller
         * sets null. The field has no access modifier, so other classes in this package can also
         * read or replace it directly.
         */
        ArrayList<TermsAgreement> push_terms_agreement_list = new ArrayList<>();

        public String getCountry_cd() {
            return country_cd;
        }

        public String getService_id() {
            return service_id;
        }

        public ArrayList<TermsAgreement> getPush_terms_agreement_list() {
            return push_terms_agreement_list;
        }

        public void setCountry_cd(String country_cd) {
            this.country_cd = country_cd;
        }

        public void setService_id(String service_id) {
            this.service_id = service_id;
        }

        public void setPush_terms_agreement_list(ArrayList<TermsAgreement> push_terms_agreement_list) {
            this.push_terms_agreement_list = push_terms_agreement_list;
        }

        /**
         * Each TermsAgreement holds a reference to the Value that created it, independent of which
         * list it is later placed in.
         */
        public class TermsAgreement {

            private String terms_type_id; // 약관 종류
            private String view_country_cd; // 국가코드
            /**
             * agree_yn is free text; nothing here checks it against particular values.
             */
            private String agree_yn; // 푸시 수신여부
            /**
             * agree_dt is a long that reads 0 until set; no unit or format is applied to it in
             * this class.
             */
            private long agree_dt;

            public String getTerms_type_id() {
                return terms_type_id;
            }

            public String getView_country_cd() {
                return view_country_cd;
            }

            public String getAgree_yn() {
                return agree_yn;
            }

            public long getAgree_dt() {
                return agree_dt;
            }

            public void setTerms_type_id(String terms_type_id) {
                this.terms_type_id = terms_type_id;
            }

            public void setView_country_cd(String view_country_cd) {
                this.view_country_cd = view_country_cd;
            }

            public void setAgree_yn(String agree_yn) {
                this.agree_yn = agree_yn;
            }

            public void setAgree_dt(long agree_dt) {
                this.agree_dt = agree_dt;
            }
        }
    }
}
