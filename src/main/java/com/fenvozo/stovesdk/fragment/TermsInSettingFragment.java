/*
 * Shows a settings screen listing terms documents fetched from the member server. onCreateView
 * gets the shared Volley queue, creates an adapter and wires the list, then sends one GET. The
 * response is sorted by each entry's sort value, regrouped so entries with the same service id sit
 * together, and appended to the adapter. The adapter draws a header row whenever an entry's
 * service id differs from the row above, which depends on that grouping. Tapping a row that has a
 * terms URL opens it in a web view fragment, and the back and close buttons leave the screen.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.reflect.TypeToken;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveDefine;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.new_terms.GetTerms;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class TermsInSettingFragment extends StoveCoreFragment {
    /**
     * Also used as the tag when cancelling queued requests in onDestroy.
     */
    private final String TAG = TermsInSettingFragment.class.getSimpleName();

    /**
     * Set in onAttach and cleared in onDestroy; the adapter constructor and the request builder
     * both read it, so both must run while the fragment is attached.
     */
    private Context mContext;

    private ImageButton mIbBack, mIbClose;
    private ListView mLvTerms;

    /**
     * Created once per onCreateView and filled only by the terms response; it survives
     * configuration changes because layoutInit only reattaches it to the new list.
     */
    private TermsAdapter mAdapter;

    private RequestQueue mQueue;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StoveLogger.d(TAG, "TermsInSettingFragment onCreate()");

        final View view = inflater.inflate(R.layout.fragment_terms_in_setting, container, false);

        mQueue = RequestManager.getInstance(mContext).getRequestQueue();
        mAdapter = new TermsAdapter();

        // The adapter must exist before layoutInit, which binds it to the list.
        layoutInit(view);

        // Sent once per view creation; a configuration change rebuilds the layout but does not
        // fetch again.
        callApiGetTerms();

        return view;
    }

    /**
     * Looks up views in the given root and attaches listeners. It is called from onCreateView and
     * again after a configuration change, so it only binds and neither fetches nor clears data.
     */
    private void layoutInit(View view) {
        mIbBack = view.findViewById(R.id.btn_back);
        mIbBack.setOnClickListener(onClickListener);

        mIbClose = view.findViewById(R.id.btn_close);
        mIbClose.setOnClickListener(onClickListener);

        mLvTerms = view.findViewById(R.id.lv_terms);
        mLvTerms.setAdapter(mAdapter);
        mLvTerms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final GetTerms.Value.TermsInfo info = mAdapter.getItem(position);
                final String terms_url = info.getTerms_url();

                // Rows without a URL do nothing, which matches the adapter hiding the detail icon
                // for them.
                if (!TextUtils.isEmpty(terms_url)) {
                    final SmallWebViewFragment fragment = new SmallWebViewFragment();
                    fragment.setTitleWithUrl(info.getTerms_title(), terms_url);
                    replaceFragment(R.id.palmple_container, fragment, TermsInSettingFragment.class.getName());
                }
            }
        });

    }

    /**
     * Shared by the back and close buttons and tells them apart by identity against the current
     * fields, which layoutInit reassigns after each reinflation.
     */
    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == mIbBack) {
                getActivity().onBackPressed();
            } else if (v == mIbClose) {
                finish();
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final ViewGroup view = (ViewGroup) getView();
        // Children are dropped and the layout is inflated straight into the existing root with
        // attachToRoot true, so inflate returns that root and layoutInit finds the new children in
        // it; the adapter keeps its rows.
        view.removeAllViewsInLayout();

        layoutInit(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_terms_in_setting, view, true));
    }

    @Override
    public void onDestroy() {
        mContext = null;
        // Cancels any request in the shared queue tagged with TAG, so a late response does not
        // reach this fragment after it is destroyed.
        mQueue.cancelAll(TAG);

        super.onDestroy();
    }

    /**
     * Builds and queues the terms GET. Results arrive asynchronously on the Volley listeners,
     * which also close the progress bar opened here.
     */
    private void callApiGetTerms() {

        final Map<String, String> headers = new HashMap<>();
        if (StoveConfig.STOVE_TEST_FLAG_TERMS_GLOBAL_IP_ADDRESS) {
            headers.put("x-forwarded-for", "203.0.113.23");    // test only
        }
        final Locale locale = Locale.getDefault();
        if (locale != null) {
            // The language is lowercased and joined to the country, e.g. a Korean locale in Korea
            // gives "ko-KR"; a locale without a country gives "en-".
            headers.put("Accept-Language", locale.getLanguage().toLowerCase() + "-" + locale.getCountry());
        }
        StoveLogger.d(TAG, "callApiGetTerms(), headers : " + headers);

        // An empty JSON body is passed to the request helper for this GET.
        final JSONObject body = new JSONObject();
        StoveLogger.d(TAG, "callApiGetTerms(), body : " + body);

        // parameter
        final String service_id = OnlineSetting.getInstance().getGameId();
        final String view_area_cd = StoveUtils.getViewAreaCd(StoveDefine.TermsTypePrefix.VIEW);
        final String lang_cd = StoveUtils.getCurrentLocale(mContext).getLanguage().toLowerCase();
        // Login type 0 is sent as guest "Y", and any other value as "N".
        final String guest_yn = StoveShare.getLoginType(mContext) == 0 ? "Y" : "N";

        // create url
        final String url = StoveURL.STOVE_SERVER_URL_MEMBER_GET_TERMS_NEW
                + "/service_id/" + service_id
                + "/view_area_cd/" + view_area_cd
                + "/lang_cd/" + lang_cd
                + "?platform=MOBILE"
                + "&guest_yn=" + guest_yn;
        // Example: game id G, view area V and language en give the base URL followed by
        // /service_id/G/view_area_cd/V/lang_cd/en?platform=MOBILE&guest_yn=N.
        StoveLogger.d(TAG, "callApiGetTerms(), url : " + url);

        // Opened before queueing; both the success and the error listener close it.
        StoveProgress.createProgressBar(mContext, false);
        final JsonObjectRequest request = StoveUtils.newStoveRequest(
                mContext, "",
                Request.Method.GET, url, headers, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        StoveProgress.destroyProgressBar();
                        StoveLogger.d(TAG, "callApiGetTerms(), response : " + (response == null ? "null" : response.toString()));

                        // A null response is parsed from an empty string, for which Gson returns
                        // null, so it falls through to the failure log.
                        final GetTerms getTerms = StoveGson.gson.fromJson(
                                response == null ? "" : response.toString(), GetTerms.class);

                        if (getTerms != null) {
                            final int response_code = getTerms.getResponse_code();
                            StoveLogger.d(TAG, "callApiGetTerms(), getTerms.getResponse_code() : " + response_code);

                            // Only response code 0 with a value and a non-empty list fills the
                            // adapter; every other path ends at the failure log and leaves the
                            // list as it was.
                            if (response_code == 0 && getTerms.getValue() != null) {

                                ArrayList<GetTerms.Value.TermsInfo> termsInfoList = getTerms.getValue().getTerms_info_list();

                                if (termsInfoList != null && termsInfoList.size() > 0) {

                                    // Sort
                                    sortAsc(termsInfoList);

                                    // Groups by service id in order of first appearance and keeps
                                    // the sort order inside each group. For example, sort values
                                    // A:1, B:2, A:3 give keys [A, B] and rows A:1, A:3, B:2, so
                                    // each service forms one contiguous run.
                                    final HashMap<String, ArrayList<GetTerms.Value.TermsInfo>> map = new HashMap<>();
                                    final ArrayList<String> keys = new ArrayList<>();
                                    for (GetTerms.Value.TermsInfo info : termsInfoList) {
                                        final String service_id = info.getService_id();

                                        if (!map.containsKey(service_id)) {
                                            map.put(service_id, new ArrayList<GetTerms.Value.TermsInfo>());
                                            keys.add(service_id);
                                        }

                                        map.get(service_id).add(info);
                                    }

                                    for (String key : keys) {
                                        final ArrayList<GetTerms.Value.TermsInfo> infoList = map.get(key);
                                        for (GetTerms.Value.TermsInfo term : infoList) {
                                            // Rows are appended, not replaced; the adapter starts
                                            // empty because onCreateView creates a new one before
                                            // this call.
                                            mAdapter.add(term);
                                        }
                                    }

                                    mAdapter.notifyDataSetChanged();
                                    return;
                                }
                            }
                        }

                        StoveLogger.d(TAG, "callApiGetTerms(), Fail.");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        StoveProgress.destroyProgressBar();
                        StoveLogger.w(TAG, "onErrorResponse()", error);
                    }
                }
        );

        mQueue.add(request);
    }

    /**
     * Sorts the list in place by ascending sort value and logs it as JSON before and after. The
     * TypeToken supplies the generic list type for Gson's serialization.
     */
    private void sortAsc(ArrayList<GetTerms.Value.TermsInfo> termsInfoList) {

        Type ArrayJsonType = new TypeToken<ArrayList<GetTerms.Value.TermsInfo>>() {
        }.getType();
        StoveLogger.d(TAG, "setData(), before sort, termsInfoList : " + StoveGson.gson.toJson(termsInfoList, ArrayJsonType));

        Collections.sort(termsInfoList, new Comparator<GetTerms.Value.TermsInfo>() {
            @Override
            public int compare(GetTerms.Value.TermsInfo o1, GetTerms.Value.TermsInfo o2) {
                final long a = o1.getSort();
                final long b = o2.getSort();

                // Compares the longs instead of subtracting them, so values far apart cannot
                // overflow into the wrong sign. Collections.sort is stable, so entries with equal
                // sort values keep the server's order.
                if (a > b) return 1;
                if (a < b) return -1;
                return 0;
            }
        });

        StoveLogger.d(TAG, "setData(), after sort, termsInfoList : " + StoveGson.gson.toJson(termsInfoList, ArrayJsonType));

    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Adapter Class
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private class TermsAdapter extends ArrayAdapter<GetTerms.Value.TermsInfo> {
        private ArrayList<GetTerms.Value.TermsInfo> mTermsInfoList = new ArrayList<>();

        public TermsAdapter() {
            // getView below inflates every row itself, so the resource id given here does not draw
            // the rows.
            super(mContext, -1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            // Recycled rows are reused as they are; each branch below sets the header text and
            // visibility, which overwrites state left from the previous item.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.row_settings_new_terms, null, false);
            }

            /*** UI ***/
            final View layoutHeader = view.findViewById(R.id.layoutRowHeader);
            final View txtHeaderLine = view.findViewById(R.id.rowHeaderTopLine);
            final TextView txtTitle = view.findViewById(R.id.txtRowHeader);
            final TextView txtAgreeTitle = view.findViewById(R.id.txtAgreementTitle);
            final View icon = view.findViewById(R.id.iconAgreementDetail);
            /*** UI ***/

            // data input
            final GetTerms.Value.TermsInfo info = getItem(position);

            // The first row always shows its service id as a header. Later rows show it only when
            // it differs from the row above, which gives one header per contiguous service group.
            if (position == 0) {
                txtTitle.setText(info.getService_id());
                txtHeaderLine.setVisibility(View.GONE);
                layoutHeader.setVisibility(View.VISIBLE);

            } else {
                final String title = getItem(position - 1).getService_id();
                if (title.equals(info.getService_id())) {
                    txtTitle.setText("");
                    layoutHeader.setVisibility(View.GONE);
                    txtHeaderLine.setVisibility(View.GONE);
                } else {
                    txtTitle.setText(info.getService_id());
                    txtHeaderLine.setVisibility(View.GONE);
                    layoutHeader.setVisibility(View.VISIBLE);
                }
            }

            txtAgreeTitle.setText(info.getTerms_title());
            // The detail icon appears only for rows that the item click handler will open.
            icon.setVisibility(TextUtils.isEmpty(info.getTerms_url()) ? View.GONE : View.VISIBLE);

            return view;
        }
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // End Adapter Class
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////
}
