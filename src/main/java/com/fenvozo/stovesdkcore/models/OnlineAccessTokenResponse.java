package com.fenvozo.stovesdkcore.models;

/**
 * Server answer to issuing or refreshing the online access token; the tokens come in context.
 */
public class OnlineAccessTokenResponse extends BaseResult {

    /**
     * Inside this file "Context" means the nested class below, not the Android Context.
     */
    private Context context;

    public OnlineAccessTokenResponse(int apiId, String requestId) {
        super(apiId, requestId);
    }

    public Context getContext() {
        return context;
    }

    public static class Context {

        private String access_token;
        private String refresh_token;
        /**
         * The key here is expire_in, unlike expires_in in RefreshAccessTokenResult. Keep each
         * class's spelling.
         */
        private long expire_in;

        public String getAccess_token() {
            return access_token;
        }

        public String getRefresh_token() {
            return refresh_token;
        }

        public long getExpire_in() {
            return expire_in;
        }
    }
}
