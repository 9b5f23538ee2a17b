/*
 * Shows a list of characters passed as Bundles in the fragment arguments, under either a delete
 * heading or an overwrite heading. The list_type argument chooses which argument list to load and
 * which heading to show, with the item count appended. onInitView binds the views and refills the
 * shared adapter, both after view creation and after a configuration change re-inflates the
 * layout. Back defers to the activity's back handling. Close finishes the activity and first
 * reports a cancel when the screen was opened as a module menu.
 */
package com.fenvozo.stovesdk.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.models.BaseResult;

import java.util.List;

public class ConnectCharacterInfoFragment extends Fragment implements View.OnClickListener {
    /**
     * The list_type argument is compared with these values case-insensitively; any other value
     * leaves the heading and adapter contents untouched.
     */
    public static final String LIST_TYPE = "list_type";
    public static final String DELETE_TYPE = "delete_type";
    public static final String OVERWRITE_TYPE = "overrite_type";

    private final String TAG = ConnectCharacterInfoFragment.class.getSimpleName();

    private TextView mTvInfo;
    private ListView mLvCharacter;
    private CharacterAdapter mAdapter;
    /**
     * Only read in onClick; when true, close reports a cancel result before finishing.
     */
    private boolean mIsModule = false;
    private String mRequestId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once and reused for each re-inflated ListView; onInitView clears and refills it,
        // so rows are not duplicated after a rotation.
        mAdapter = new CharacterAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connect_character_info, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are bound before the module flag and request id are read, which is fine because
        // those two fields are used only on click.
        onInitView(view);

        if (getArguments() != null) {
            if (getArguments().containsKey("stove_is_module_menu"))
                mIsModule = getArguments().getBoolean("stove_is_module_menu");

            if (getArguments().containsKey("palmple_requestid"))
                mRequestId = getArguments().getString("palmple_requestid");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        ViewGroup viewGroup = (ViewGroup) getView();
        viewGroup.removeAllViewsInLayout();
        // With attachToRoot true, inflate returns the existing root, so onInitView looks up the
        // freshly attached children inside it.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_connect_character_info, viewGroup, true);
        onInitView(view);
    }

    private void onInitView(View view) {
        mTvInfo = (TextView) view.findViewById(R.id.tv_info);
        mLvCharacter = (ListView) view.findViewById(R.id.lv_character);
        mLvCharacter.setAdapter(mAdapter);

        // With an unrecognised or missing type neither branch runs, so after a rotation the
        // adapter keeps whatever items it already held.
        String listtype = getArguments().getString(LIST_TYPE);

        if (DELETE_TYPE.equalsIgnoreCase(listtype)) {
            mAdapter.clear();

            List<Bundle> deleteInfos = getArguments().getParcelableArrayList("delete_character_infos");

            // Two bundles give the heading "<title> (2)"; a missing list gives "(0)" through the
            // null branch, and an empty list gives "(0)" from its size.
            if (deleteInfos != null && deleteInfos.size() > 0) {
                mAdapter.addAll(deleteInfos);
            }

            mAdapter.notifyDataSetChanged();

            String deleteMessageFormat = getString(R.string.overwrite_ui_content_title_delete);

            if(deleteInfos == null){
                mTvInfo.setText(deleteMessageFormat + " (0)");
            } else {
                mTvInfo.setText(deleteMessageFormat + " (" + deleteInfos.size() + ")");
            }
        } else if (OVERWRITE_TYPE.equalsIgnoreCase(listtype)) {
            List<Bundle> overwriteInfos = getArguments().getParcelableArrayList("overwrite_character_infos");
            mAdapter.clear();

            if (overwriteInfos != null && overwriteInfos.size() > 0) {
                mAdapter.addAll(overwriteInfos);
            }

            mAdapter.notifyDataSetChanged();

            String overwriteMessageFormat = getString(R.string.overwrite_ui_content_title_overwrite);

            if(overwriteInfos == null) {
                mTvInfo.setText(overwriteMessageFormat + " (0)");
            } else {
                mTvInfo.setText(overwriteMessageFormat + " (" + overwriteInfos.size() + ")");
            }
        }

        // Handlers are set again on each init because a re-inflate replaces the buttons.
        view.findViewById(R.id.ib_back).setOnClickListener(this);
        view.findViewById(R.id.ib_close).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.ib_back) {
            getActivity().onBackPressed();
        } else if (id == R.id.ib_close) {
            if (mIsModule) {
                // The cancel carries code 39003 and the request id, and it is sent only in module
                // mode.
                StoveNotifier.notifyBaseModel(new BaseResult(36, mRequestId, 39003, "Task canceled"));
            }
            // Finishing the activity happens in both modes, after any notification.
            getActivity().finish();
        }
    }

    class CharacterAdapter extends ArrayAdapter<Bundle> {
        public CharacterAdapter(Context context) {
            super(context, 0);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;

            // New rows store their holder under the tag_holder key, so recycled rows reuse the
            // looked-up text views.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.view_connect_character, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(R.id.tag_holder, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.tag_holder);
            }

            Bundle character = getItem(position);

            holder.tvNickname.setText(character.getString("character_name"));

            // An empty or absent level clears the text and hides its label, so a recycled row
            // never shows a stale level.
            if (!TextUtils.isEmpty(character.getString("character_level"))) {
                holder.tvLevel.setText(character.getString("character_level"));
                holder.tvLevelLabel.setVisibility(View.VISIBLE);
            } else {
                holder.tvLevel.setText("");
                holder.tvLevelLabel.setVisibility(View.GONE);
            }

            return convertView;
        }

        class ViewHolder {
            TextView tvNickname;
            TextView tvLevel;
            TextView tvLevelLabel;

            public ViewHolder(View view) {
                this.tvNickname = view.findViewById(R.id.tv_nickname);
                this.tvLevelLabel = view.findViewById(R.id.tv_level_label);
                this.tvLevel = view.findViewById(R.id.tv_level);
            }
        }
    }
}
