/*
 * Extends BaseResult with a push-info response. The constructor passes status, body, result code
 * and message to BaseResult and also copies the code and message into its own response fields.
 * Push switch states sit in a Member_push_info object, which callers obtain from
 * getNewMemberPushInfo and attach with setMember_push_info. A GetPushAgree.Value can be stored
 * alongside; the Value and TermsAgreement classes nested here mirror GetPushAgree's but are
 * separate types.
 */
package com.fenvozo.stovesdkcore.models.new_terms;

import com.fenvozo.stovesdkcore.models.BaseResult;

import java.util.ArrayList;

public class GetPushInfo extends BaseResult {

    private int response_code;
    private String response_message;
    /**
     * Typed as GetPushAgree.Value, not the Value nested in this class, so setValue accepts only
     * GetPushAgree's version.
     */
    private GetPushAgree.Value value;

    /**
     * Null until setMember_push_info runs; with no access modifier, same-package code can also
     * reach it directly.
     */
    Member_push_info member_push_info;

    public Member_push_info getMember_push_info() {
        return member_push_info;
    }

    public void setMember_push_info(Member_push_info member_push_info) {
        this.member_push_info = member_push_info;
    }

    /**
     * Returns a fresh Member_push_info bound to this object on each call and does not store it. As
     * an inner class it needs an enclosing GetPushInfo, which this method supplies. The result
     * must be passed to setMember_push_info to be kept.
     */
    public Member_push_info getNewMemberPushInfo() {
        return new Member_push_info();
    }

    public class Member_push_info{
        private String game_service_push_yn;
        private String game_service_push_night_yn;

        public String getGame_service_push_yn() {
            return game_service_push_yn;
        }

        public String getGame_service_push_night_yn() {
            return game_service_push_night_yn;
        }

        public void setGame_service_push_yn(String game_service_push_yn) {
            this.game_service_push_yn = game_service_push_yn;
        }

        public void setGame_service_push_night_yn(String game_service_push_night_yn) {
            this.game_service_push_night_yn = game_service_push_night_yn;
        }
    }

    public int getResponse_code() {
        return response_code;
    }

    public String getResponse_message() {
        return response_message;
    }

    public GetPushAgree.Value getValue() {
        return value;
    }

    public void setResponse_code(int response_code) {
        this.response_code = response_code;
    }

    public void setResponse_message(String response_message) {
        this.response_message = response_message;
    }

    public void setValue(GetPushAgree.Value value) {
        this.value = value;
    }

    public GetPushInfo(int status, String body, int result_cd, String result_msg) {
        super(status, body, result_cd, result_msg);

        // After this, getResponse_code and getResponse_message return result_cd and result_msg.
        // The setters used here write only this class's fields, so a later setResponse_code or
        // setResponse_message changes only these copies.
        setResponse_code(result_cd);
        setResponse_message(result_msg);

    }

    public class Value {

        private String service_id;
        private String country_cd; // 국가 코드
        /**
         * Holds GetPushAgree.Value.TermsAgreement elements, not the TermsAgreement declared below,
         * and starts empty rather than null.
         */
        ArrayList<GetPushAgree.Value.TermsAgreement> push_terms_agreement_list = new ArrayList<>();

        public String getCountry_cd() {
            return country_cd;
        }

        public String getService_id() {
            return service_id;
        }

        public ArrayList<GetPushAgree.Value.TermsAgreement> getPush_terms_agreement_list() {
            return push_terms_agreement_list;
        }

        public void setCountry_cd(String country_cd) {
            this.country_cd = country_cd;
        }

        public void setService_id(String service_id) {
            this.service_id = service_id;
        }

        public void setPush_terms_agreement_list(ArrayList<GetPushAgree.Value.TermsAgreement> push_terms_agreement_list) {
            this.push_terms_agreement_list = push_terms_agreement_list;
        }

        public class TermsAgreement {

            private String terms_type_id; // 약관 종류
            private String view_country_cd; // 국가코드
            private String agree_yn; // 푸시 수신여부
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
