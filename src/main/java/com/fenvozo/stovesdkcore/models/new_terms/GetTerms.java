/*
 * Models a terms response: a code and message plus a Value. The Value carries the guest push-popup
 * flag, the view type, a country code and a list of TermsInfo entries. Each entry describes one
 * terms document with its type, version, codes, flags, title, language, URL and sort position.
 * Unlike GetPushInfo, it does not extend BaseResult and has no constructor of its own, so every
 * field starts at its Java default except the list. Value and TermsInfo are inner classes, so each
 * needs an enclosing instance.
 */
package com.fenvozo.stovesdkcore.models.new_terms;

import java.util.ArrayList;

public class GetTerms {

    private int response_code;
    private String response_message;
    /**
     * Null until setValue runs, since GetTerms has no constructor that builds one.
     */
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

    public class Value{

        /**
         * The Y/N flags here and in TermsInfo are Strings, so an unset flag reads null and checks
         * must compare text rather than test a boolean.
         */
        private String guest_push_popup_use_yn; // 	비회원 접속 후 푸시 설정 하기 팝업 사용 여부	Y or N
        private String terms_view_type; //	화면 페이지 내 pdf, url 조회 구분 값	PAGE, POPUP
        private String view_country_cd; //	약관/push 정보가 되어 있는 국가 코드
        /**
         * Starts empty, so getTerms_info_list returns a list rather than null until a caller sets
         * null. The getter returns the live list, so callers adding or removing entries change
         * this Value.
         */
        private ArrayList<TermsInfo> terms_info_list = new ArrayList<>();

        public String getGuest_push_popup_use_yn() {
            return guest_push_popup_use_yn;
        }

        public String getTerms_view_type() {
            return terms_view_type;
        }

        public String getView_country_cd() {
            return view_country_cd;
        }

        public ArrayList<TermsInfo> getTerms_info_list() {
            return terms_info_list;
        }

        public void setGuest_push_popup_use_yn(String guest_push_popup_use_yn) {
            this.guest_push_popup_use_yn = guest_push_popup_use_yn;
        }

        public void setTerms_view_type(String terms_view_type) {
            this.terms_view_type = terms_view_type;
        }

        public void setView_country_cd(String view_country_cd) {
            this.view_country_cd = view_country_cd;
        }

        /**
         * Replaces the list reference wholesale; the earlier list is not merged in.
         */
        public void setTerms_info_list(ArrayList<TermsInfo> terms_info_list) {
            this.terms_info_list = terms_info_list;
        }

        /**
         * Each TermsInfo is bound to the Value that created it, so building one needs value.new
         * TermsInfo().
         */
        public class TermsInfo{

            private String service_id; //	국가별로 구분할 게임서비스 아이디	Query String
            private String terms_type_id; //	약관 타입
            private String view_country_cd; //	약관 동의 국가 코드
            /**
             * version, terms_contents_seq_no and sort are int and read 0 until set, so an unset
             * entry looks like version 0 with sort position 0.
             */
            private int version; //	약관 버전
            private String agree_terms_cd; //	약관 고유 번호
            /**
             * re_agree_yn, notice_terms_yn, push_include_yn and default_yn are separate flags on
             * each entry. Nothing here keeps them consistent with each other or with
             * guest_push_popup_use_yn.
             */
            private String re_agree_yn; //	재동의 여부(Y/N)	Y or N
            private String notice_terms_yn; //	마케팅 활용 동의 및 푸시 전송 여부 체크(Y/N)	Y or N
            private String push_include_yn; //	푸시 공통 약관 여부(Y/N)	Y or N
            private int terms_contents_seq_no; //	약관 내용 고유 번호	0
            private String terms_title; //	약관 타이틀
            private String terms_sub_title; //	약관 설명
            private String lang_cd; //	국가 + 언어 코드 (SA)
            /**
             * terms_url and lang_cd are stored as given; no URL or language parsing happens here.
             */
            private String terms_url; //	국가 + 언어 별 약관 URL
            private String default_yn; //	기본 언어 설정 여부	Y or N
            /**
             * Nothing in this class orders terms_info_list by sort. Entries stay in the order they
             * were added or set, so any sorting is left to callers.
             */
            private int sort; //	나열 순서	0


            public String getService_id() {
                return service_id;
            }

            public String getTerms_type_id() {
                return terms_type_id;
            }

            public String getView_country_cd() {
                return view_country_cd;
            }

            public int getVersion() {
                return version;
            }

            public String getAgree_terms_cd() {
                return agree_terms_cd;
            }

            public String getRe_agree_yn() {
                return re_agree_yn;
            }

            public String getNotice_terms_yn() {
                return notice_terms_yn;
            }

            public String getPush_include_yn() {
                return push_include_yn;
            }

            public int getTerms_contents_seq_no() {
                return terms_contents_seq_no;
            }

            public String getTerms_title() {
                return terms_title;
            }

            public String getTerms_sub_title() {
                return terms_sub_title;
            }

            public String getLang_cd() {
                return lang_cd;
            }

            public String getTerms_url() {
                return terms_url;
            }

            public String getDefault_yn() {
                return default_yn;
            }

            public int getSort() {
                return sort;
            }


            public void setService_id(String service_id) {
                this.service_id = service_id;
            }

            public void setTerms_type_id(String terms_type_id) {
                this.terms_type_id = terms_type_id;
            }

            public void setView_country_cd(String view_country_cd) {
                this.view_country_cd = view_country_cd;
            }

            public void setVersion(int version) {
                this.version = version;
            }

            public void setAgree_terms_cd(String agree_terms_cd) {
                this.agree_terms_cd = agree_terms_cd;
            }

            public void setRe_agree_yn(String re_agree_yn) {
                this.re_agree_yn = re_agree_yn;
            }

            public void setNotice_terms_yn(String notice_terms_yn) {
                this.notice_terms_yn = notice_terms_yn;
            }

            public void setPush_include_yn(String push_include_yn) {
                this.push_include_yn = push_include_yn;
            }

            public void setTerms_contents_seq_no(int terms_contents_seq_no) {
                this.terms_contents_seq_no = terms_contents_seq_no;
            }

            public void setTerms_title(String terms_title) {
                this.terms_title = terms_title;
            }

            public void setTerms_sub_title(String terms_sub_title) {
                this.terms_sub_title = terms_sub_title;
            }

            public void setLang_cd(String lang_cd) {
                this.lang_cd = lang_cd;
            }

            public void setTerms_url(String terms_url) {
                this.terms_url = terms_url;
            }

            public void setDefault_yn(String default_yn) {
                this.default_yn = default_yn;
            }

            public void setSort(int sort) {
                this.sort = sort;
            }
        }
    }
}
