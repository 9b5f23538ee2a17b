/*
 * Receives TermsAdapter events: detail taps on a term, row checkbox clicks, and all-agree footer
 * clicks.
 */
package com.fenvozo.stovesdk.adapter;

import com.fenvozo.stovesdkcore.models.new_terms.GetTerms;

public interface TermsAdapterListener {
    void onItemClickTermsDetail(GetTerms.Value.TermsInfo termsInfo);

    void onItemChecked(GetTerms.Value.TermsInfo termsInfo, boolean checked);

    void onFooterItemChecked(boolean checked);
}
