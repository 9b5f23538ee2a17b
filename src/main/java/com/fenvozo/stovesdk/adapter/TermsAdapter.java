/*
 * Drives a ListView of agreement rows. Each row has a checkbox, a title built from the term's data
 * and an optional detail icon, and the adapter can also fill an optional header and an all-agree
 * footer in containers the caller supplies. Checked state lives in mCheckedMap, keyed by
 * terms_contents_seq_no, so rows rebuilt by getView, the footer checkbox and the query methods all
 * read one shared record. setTermsInfoList must come before setHeaderView and setFooterView: it
 * runs clear, which empties and drops both containers, and the footer is only built once the list
 * holds more than one item. User actions go out through the TermsAdapterListener given to
 * setListener.
 */
package com.fenvozo.stovesdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.models.new_terms.GetTerms;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("unused")
public class TermsAdapter extends BaseAdapter {

    private final String TAG = TermsAdapter.class.getSimpleName();

    private Context mContext = null;
    private TermsAdapterListener mListener = null;
    /**
     * getView inflates this layout id, and it stays -1 until setTermsInfoList, so the list must be
     * set before rows are drawn.
     */
    private int mLayoutRes = -1;
    private ArrayList<GetTerms.Value.TermsInfo> mTermsInfoList = new ArrayList<GetTerms.Value.TermsInfo>();
    /**
     * This map survives clear and setTermsInfoList, so a new list whose items reuse sequence
     * numbers starts with their earlier checks. Items that share a sequence number share one
     * entry.
     */
    private HashMap<Integer, Boolean> mCheckedMap = new HashMap<Integer, Boolean>();
    /**
     * True selects the plain titleView with its subtitle and detail icon. False selects the
     * auto-size view with the service prefix and link spans.
     */
    private boolean mIsLocal = false;
    /**
     * Maps a term's sequence number to its coupled term. That term's detail opens from the
     * privacy-policy link in the first term's row.
     */
    private HashMap<Integer, GetTerms.Value.TermsInfo> mCoupledMap = new HashMap<Integer, GetTerms.Value.TermsInfo>();
    private LinearLayout mHeaderViewContainer = null;
    private LinearLayout mFooterViewContainer = null;

    public TermsAdapter(Context context) {
        super();
        this.mContext = context;
        clear();
    }

    private Context getContext() {
        return mContext;
    }

    private void initHeaderView() {
        if (mHeaderViewContainer != null) {
            mHeaderViewContainer.removeAllViews();

            // The header is inflated with a null root, so layout parameters on the row's root
            // element are not applied when it is added.
            View headerView = LayoutInflater.from(getContext()).inflate(R.layout.row_new_agreement_header,
                    null,
                    false);
            mHeaderViewContainer.addView(headerView);
        }
    }

    public void setHeaderView(LinearLayout mHeaderViewContainer) {
        this.mHeaderViewContainer = mHeaderViewContainer;
        initHeaderView();
    }

    private void initFooterView() {
        if (mFooterViewContainer != null) {
            mFooterViewContainer.removeAllViews();

            // A list of zero or one item gets no all-agree footer, and the container is left
            // empty.
            if (getCount() > 1) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.row_new_agreement_footer, null, false);
                CheckBox checkboxAgreement = view.findViewById(R.id.checkboxAgreement);
                TextView titleView = view.findViewById(R.id.txtAgreementTitle);

                // A footer click writes every item's state through setAllAgree, which redraws the
                // rows, and then tells the listener.
                checkboxAgreement.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean checked = checkboxAgreement.isChecked();
                        setAllAgree(checked);
                        if (mListener != null) {
                            mListener.onFooterItemChecked(checked);
                        }
                    }
                });

                // The starting state comes from the current map: it is true only when every listed
                // item has a true entry.
                checkboxAgreement.setChecked(isAllTermsAgreed());

                titleView.setText(R.string.useragree_ui_button_allagree);

                mFooterViewContainer.addView(view);
            }
        }
    }

    public void setFooterView(LinearLayout mFooterViewContainer) {
        this.mFooterViewContainer = mFooterViewContainer;
        initFooterView();
    }

    /**
     * Brings the footer checkbox back in line with the rows after each row click. It does nothing
     * when there is no footer container or no footer row was built.
     */
    public void checkFooterEnable() {

        if (mFooterViewContainer != null) {

            if (mFooterViewContainer.findViewById(R.id.checkboxAgreement) != null) {

                CheckBox checkboxAgreement = mFooterViewContainer.findViewById(R.id.checkboxAgreement);
                checkboxAgreement.setChecked(isAllTermsAgreed());
            }
        }
    }

    /**
     * Replaces the list and the coupled map but leaves mCheckedMap and mLayoutRes untouched. It
     * removes the header and footer views and forgets both containers, so they must be set again.
     */
    public void clear() {
        this.mTermsInfoList = new ArrayList<GetTerms.Value.TermsInfo>();
        this.mCoupledMap = new HashMap<Integer, GetTerms.Value.TermsInfo>();

        if (mHeaderViewContainer != null) {
            mHeaderViewContainer.removeAllViews();
            mHeaderViewContainer = null;
        }

        if (mFooterViewContainer != null) {
            mFooterViewContainer.removeAllViews();
            mFooterViewContainer = null;
        }
    }

    public void setTermsInfoList(int layoutRes, ArrayList<GetTerms.Value.TermsInfo> termsList, boolean isLocal) {
        mLayoutRes = layoutRes;

        // clear also drops the footer container, so checkFooterEnable below finds nothing, and
        // setFooterView must follow to show a footer.
        clear();

        if (termsList != null) {
            // A null list keeps the empty list from clear. Otherwise the caller's list is held
            // directly, so later edits to it change what the adapter shows.
            this.mTermsInfoList = termsList;
        }

        this.mIsLocal = isLocal;
        this.checkFooterEnable();
    }

    public void setCoupledMap(HashMap<Integer, GetTerms.Value.TermsInfo> coupledMap) {
        // The old map is swapped for an empty one before a non-null argument replaces it. With a
        // null argument the coupling simply ends up empty.
        this.mCoupledMap = new HashMap<Integer, GetTerms.Value.TermsInfo>();
        if (coupledMap != null) {
            this.mCoupledMap = coupledMap;
        }
    }

    @Override
    public int getCount() {
        return mTermsInfoList.size();
    }

    public ArrayList<GetTerms.Value.TermsInfo> getItems() {
        return mTermsInfoList;
    }

    @Override
    public GetTerms.Value.TermsInfo getItem(int position) {
        return mTermsInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            // 처음 호출되었을 때에만 초기화해준다.
            view = LayoutInflater.from(getContext()).inflate(mLayoutRes, null, false);
        }

        CheckBox checkboxAgreement = view.findViewById(R.id.checkboxAgreement);
        TextView titleView = view.findViewById(R.id.txtAgreementTitle);
        TextView autoSizeTitleView = view.findViewById(R.id.txtAgreementTitleAutoSize);
        View detailIcon = view.findViewById(R.id.iconAgreementDetail);

        final GetTerms.Value.TermsInfo termsInfo = getItem(position);
        String serviceId = termsInfo.getService_id();

        // Spaces become no-break spaces so lines are not broken at them. The link texts below get
        // the same swap so that indexOf can still find them in the title.
        SpannableStringBuilder title = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(termsInfo.getTerms_title())) {
            title.append(termsInfo.getTerms_title().replace(" ", "\u00A0"));
        }

        if (mIsLocal) {

            int titleLength = title.length();
            String subTitle = termsInfo.getTerms_sub_title();
            if (!TextUtils.isEmpty(subTitle)) {
                title.append(" (").append(subTitle).append(")");
                // The subtitle spans start at the old length, so they also cover " (" and ")". The
                // size is in pixels: a 42px title gives a 38px subtitle.
                title.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5000")), titleLength, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                title.setSpan(new AbsoluteSizeSpan(Math.round(titleView.getTextSize() - 4)), titleLength, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Rows are recycled, so only one title view is shown per row, and the other is hidden
            // and loses its movement method on each bind.
            autoSizeTitleView.setVisibility(View.GONE);
            autoSizeTitleView.setMovementMethod(null);
            // LinkMovementMethod is what lets ClickableSpans in the text receive taps.
            titleView.setMovementMethod(LinkMovementMethod.getInstance());
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);

        } else {

            // Without a coupled term, the non-local title is shown with no prefix and no links.
            if (getCoupledItem(termsInfo) != null) {
                String textTerms = null;
                // The service id is compared ignoring case: "stove" picks terms_of_use, and
                // anything else picks terms_of_service.
                if (!TextUtils.isEmpty(serviceId) && serviceId.toUpperCase().equals("STOVE")) {
                    textTerms = getContext().getResources().getString(R.string.terms_of_use).replace(" ", "\u00A0");
                } else {
                    textTerms = getContext().getResources().getString(R.string.terms_of_service).replace(" ", "\u00A0");
                }
                // The prefix is inserted before the searches, so the indexes found already include
                // it. For example, service "ABC" adds "[ABC]" plus a no-break space, which shifts
                // the title by 6.
                title.insert(0, "[" + serviceId + "]\u00A0");

                // Only the first match is linked. If the title lacks the text, no link is added.
                int topSpanIndex = title.toString().indexOf(textTerms);
                if (topSpanIndex != -1) {
                    ClickableSpan topClickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            StoveLogger.d(TAG, "onClick(), terms of use.");
                            if (mListener != null) {
                                mListener.onItemClickTermsDetail(termsInfo);
                            }
                        }
                    };
                    title.setSpan(topClickableSpan, topSpanIndex, topSpanIndex + textTerms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    title.setSpan(new UnderlineSpan(), topSpanIndex, topSpanIndex + textTerms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    title.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), topSpanIndex, topSpanIndex + textTerms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    title.setSpan(new StyleSpan(Typeface.BOLD), topSpanIndex, topSpanIndex + textTerms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                String textPrivacy = getContext().getResources().getString(R.string.privacy_policy).replace(" ", "\u00A0");
                int bottomSpanIndex = title.toString().indexOf(textPrivacy);
                if (bottomSpanIndex != -1) {
                    ClickableSpan bottomClickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            StoveLogger.d(TAG, "onClick(), privacy policy.");
                            // The coupled term is looked up at tap time, not bind time, so it
                            // follows the current coupled map. A missing entry makes the tap do
                            // nothing.
                            GetTerms.Value.TermsInfo coupledInfo = mCoupledMap.get(termsInfo.getTerms_contents_seq_no());
                            if (coupledInfo != null && mListener != null) {
                                mListener.onItemClickTermsDetail(coupledInfo);
                            }
                        }
                    };
                    title.setSpan(bottomClickableSpan, bottomSpanIndex, bottomSpanIndex + textPrivacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    title.setSpan(new UnderlineSpan(), bottomSpanIndex, bottomSpanIndex + textPrivacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    title.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), bottomSpanIndex, bottomSpanIndex + textPrivacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    title.setSpan(new StyleSpan(Typeface.BOLD), bottomSpanIndex, bottomSpanIndex + textPrivacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            titleView.setVisibility(View.GONE);
            titleView.setMovementMethod(null);
            autoSizeTitleView.setMovementMethod(LinkMovementMethod.getInstance());
            autoSizeTitleView.setText(title);
            autoSizeTitleView.setVisibility(View.VISIBLE);
        }

        final int contents_seq_no = termsInfo.getTerms_contents_seq_no();
        checkboxAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = checkboxAgreement.isChecked();
                // The click result is stored before notifying, so a listener that calls isAgreed
                // or isAllTermsAgreed sees the new value.
                mCheckedMap.put(contents_seq_no, checked);
                if (mListener != null) {
                    mListener.onItemChecked(termsInfo, checked);
                }

                checkFooterEnable();

                // 체크했을 때 목록을 자동 스크롤한다.
                if (checked) {
                    try {
                        // The cast is inside the try: a parent that is not a ListView is logged,
                        // and the scroll is skipped.
                        ListView listView = (ListView) parent;
                        int currentPosition = position;
                        int lastPosition = getCount() - 1;
                        // The target is two rows down, clamped to the last row. With 5 items,
                        // clicking row 1 targets row 3, and row 3 would target 5, which clamps to
                        // 4.
                        int toPosition = currentPosition + 2;
                        if (getCount() > 0 && toPosition > lastPosition) {
                            toPosition = lastPosition;
                        }
                        StoveLogger.d(TAG,
                                "onClick(), currentPosition : " + currentPosition
                                        + ", lastPosition : " + lastPosition
                                        + ", toPosition : " + toPosition);

                        // The last two rows scroll by the list's height when a footer exists; with
                        // 5 items that means rows 3 and 4. Without a footer they scroll to the
                        // clamped position instead.
                        if ((currentPosition >= (lastPosition - 1))
                                & (mFooterViewContainer != null)) {  // 바닥으로 이동

                            listView.smoothScrollByOffset(listView.getMeasuredHeight());

                        } else {    // 특정 위치로 이동

                            listView.smoothScrollToPosition(toPosition);
                        }
                    } catch (Exception e) {
                        StoveLogger.w(TAG, e.getMessage(), e);
                    }
                }
            }
        });

        // A night-push row depends on the same service's PUSH term. While PUSH is unchecked, the
        // row is disabled and its stored state is forced to false. The "|PUSH" search does not
        // match "|NIGHTPUSH", because the character before PUSH differs.
        if (isNightPushItem(termsInfo)) {
            GetTerms.Value.TermsInfo pushInfo = getPushItem(serviceId, "PUSH");
            if (isAgreed(pushInfo)) {
                checkboxAgreement.setEnabled(true);
            } else {
                checkboxAgreement.setEnabled(false);
                mCheckedMap.put(contents_seq_no, false);
            }
        } else {
            checkboxAgreement.setEnabled(true);
        }

        // Rows that are disabled or were never clicked show unchecked. setChecked does not fire
        // the click listener above, so binding a row never notifies the listener.
        if (checkboxAgreement.isEnabled() && mCheckedMap.containsKey(contents_seq_no)) {
            checkboxAgreement.setChecked(mCheckedMap.get(contents_seq_no));
        } else {
            checkboxAgreement.setChecked(false);
        }

        // The icon appears only in local mode with a non-empty URL. Its click listener is cleared
        // otherwise, because the view may be reused.
        if (!TextUtils.isEmpty(termsInfo.getTerms_url()) && mIsLocal) {
            detailIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClickTermsDetail(termsInfo);
                    }
                }
            });

            detailIcon.setVisibility(View.VISIBLE);
        } else {
            detailIcon.setOnClickListener(null);
            detailIcon.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Writes one value for every listed item, night-push ones included. During the redraw that
     * notifyDataSetChanged triggers, getView forces those back to false when the PUSH item is
     * unchecked.
     */
    public void setAllAgree(boolean isAllAgree) {
        for (GetTerms.Value.TermsInfo item : mTermsInfoList) {
            mCheckedMap.put(item.getTerms_contents_seq_no(), isAllAgree);
        }

        notifyDataSetChanged();
    }

    /**
     * An empty list counts as all agreed, and an item with no entry counts as not agreed.
     */
    public boolean isAllTermsAgreed() {

        for (GetTerms.Value.TermsInfo termsInfo : mTermsInfoList) {
            int contents_seq_no = termsInfo.getTerms_contents_seq_no();
            if ((!mCheckedMap.containsKey(contents_seq_no)) ||
                    (!mCheckedMap.get(contents_seq_no))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Only items whose agree_terms_cd contains "_MUST" are checked. With no such items, the result
     * is true.
     */
    public boolean isAllRequiredTermsAgreed() {

        for (GetTerms.Value.TermsInfo termsInfo : mTermsInfoList) {

            String agree_terms_cd = termsInfo.getAgree_terms_cd();

            if ((agree_terms_cd != null) && (agree_terms_cd.contains("_MUST"))) {
                int contents_seq_no = termsInfo.getTerms_contents_seq_no();
                if ((!mCheckedMap.containsKey(contents_seq_no)) ||
                        (!mCheckedMap.get(contents_seq_no))) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Null input or a missing entry gives false.
     */
    public boolean isAgreed(GetTerms.Value.TermsInfo termsInfo) {
        if (termsInfo != null) {
            int contents_seq_no = termsInfo.getTerms_contents_seq_no();
            if ((mCheckedMap.containsKey(contents_seq_no)) &&
                    (mCheckedMap.get(contents_seq_no))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Null input or no entry gives null.
     */
    public GetTerms.Value.TermsInfo getCoupledItem(GetTerms.Value.TermsInfo termsInfo) {
        if (termsInfo != null) {
            int contents_seq_no = termsInfo.getTerms_contents_seq_no();
            if (mCoupledMap.containsKey(contents_seq_no)) {
                return mCoupledMap.get(contents_seq_no);
            }
        }

        return null;
    }

    public boolean hasCoupledItem() {
        return (mCoupledMap != null) && (mCoupledMap.size() > 0);
    }

    /**
     * Looks for "|NIGHTPUSH" anywhere in the type id, ignoring case. A null or empty type id gives
     * false.
     */
    private boolean isNightPushItem(GetTerms.Value.TermsInfo termsInfo) {
        if (termsInfo == null) {
            return false;
        }

        String termsTypeId = termsInfo.getTerms_type_id();
        if (!TextUtils.isEmpty(termsTypeId) && termsTypeId.toUpperCase().contains("|NIGHTPUSH")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the first item whose service id equals serviceId exactly and whose upper-cased type
     * id begins with that id and contains "|" plus the tag, or null if none matches. Only the type
     * id is upper-cased, so the tag must be given in upper case. For example, service "ABC" with
     * tag "PUSH" matches "abc|push".
     */
    private GetTerms.Value.TermsInfo getPushItem(String serviceId, String pushTagOnly) {

        GetTerms.Value.TermsInfo pushItem = null;

        for (GetTerms.Value.TermsInfo pushInfo : mTermsInfoList) {
            String service_id = pushInfo.getService_id();
            String termsTypeId = pushInfo.getTerms_type_id();

            if (!TextUtils.isEmpty(service_id) && !TextUtils.isEmpty(termsTypeId) && service_id.equals(serviceId)) {

                if (termsTypeId.toUpperCase().startsWith(service_id.toUpperCase()) &&
                        termsTypeId.toUpperCase().contains("|" + pushTagOnly)) {
                    pushItem = pushInfo;
                    break;
                }
            }
        }

        return pushItem;
    }

    public void setCheckedNightPushItem(GetTerms.Value.TermsInfo termsInfo, boolean checked) {
        if (termsInfo == null) {
            return;
        }

        GetTerms.Value.TermsInfo pushItem = getPushItem(termsInfo.getService_id(), "NIGHTPUSH");
        if (pushItem == null) {
            return;
        }

        // Only an existing entry is updated. A night-push item that was never clicked, bound while
        // disabled, or set by setAllAgree has no entry, so nothing changes. No redraw is
        // requested.
        if (mCheckedMap.containsKey(pushItem.getTerms_contents_seq_no())) {
            mCheckedMap.put(pushItem.getTerms_contents_seq_no(), checked);
        }
    }

    public boolean isCheckedNightPushItem(GetTerms.Value.TermsInfo termsInfo) {
        if (termsInfo == null) {
            return false;
        }

        GetTerms.Value.TermsInfo pushItem = getPushItem(termsInfo.getService_id(), "NIGHTPUSH");
        if (pushItem == null) {
            return false;
        }

        // A missing entry counts as unchecked.
        if (mCheckedMap.containsKey(pushItem.getTerms_contents_seq_no())) {
            return mCheckedMap.get(pushItem.getTerms_contents_seq_no());
        }

        return false;
    }

    /**
     * The listener may be null, and each place that calls it checks first.
     */
    public void setListener(TermsAdapterListener listener) {
        this.mListener = listener;
    }
}
