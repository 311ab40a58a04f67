package com.dalnotia.golfshotlibrary.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.layout.IObjectListAdapterConnector;
import com.dalnotia.golfshotlibrary.layout.ObjectListAdapter;
import com.dalnotia.golfshotlibrary.layout.RoundOverviewViewHolder;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.RoundOverview;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ScorecardListActivity extends BaseActivity
    implements TextWatcher, IObjectListAdapterConnector<RoundOverview, RoundOverviewViewHolder>
{
    private EditText mFilterEditText;
    private ListView mRoundOverviewList;
    private ObjectListAdapter<RoundOverview, RoundOverviewViewHolder> mAdapter;

    public static Intent createIntent(Context context) {
        return new Intent(context, ScorecardListActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scorecard_list);

        // Find all the references to the UI we will be binding data to.
        mRoundOverviewList = (ListView)findViewById(R.id.RoundOverviewListView);
        mFilterEditText = (EditText)findViewById(R.id.FilterEditText);

        // Typed text reaches the adapter's filter through onTextChanged. This flag is switched off
        // again when only the placeholder is shown.
        mRoundOverviewList.setTextFilterEnabled(true);
        mFilterEditText.addTextChangedListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        EventLog.logPageView(this.getClass());

        // The adapter is rebuilt on every resume, so the list reflects rounds stored while this
        // screen was hidden.
        List<RoundOverview> overviews = RoundOverview.find();

        // If there are no overviews, then visibly show that we don't have any results.
        if (overviews == null || overviews.size() == 0) {
            // A single row marked fake stands in for an empty list, and the click handler ignores
            // it.
            RoundOverview overview = new RoundOverview();
            overview.setFakeOverview();
            overviews = new ArrayList<RoundOverview>();
            overviews.add(overview);

            mAdapter = new ObjectListAdapter<RoundOverview, RoundOverviewViewHolder>(this, overviews, R.layout.scorecard_list_item, this);
            mRoundOverviewList.setAdapter(mAdapter);

            // Disable text filtering since the placeholder item isn't a real round.
            mRoundOverviewList.setTextFilterEnabled(false);
            // Rounds that appear on a later resume turn filtering back on below.
            mFilterEditText.removeTextChangedListener(this);
        } else {
            mAdapter = new ObjectListAdapter<RoundOverview, RoundOverviewViewHolder>(this, overviews, R.layout.scorecard_list_item, this);
            mRoundOverviewList.setAdapter(mAdapter);
            mRoundOverviewList.setTextFilterEnabled(true);
            // Removed first, so the listener is never added twice.
            mFilterEditText.removeTextChangedListener(this);
            mFilterEditText.addTextChangedListener(this);
            // The text still in the filter box filters the new list.
            mAdapter.getFilter().filter(mFilterEditText.getText());
        }
    }

    @Override
    public RoundOverviewViewHolder bindHolder(View root, RoundOverview item, RoundOverviewViewHolder holder, int position) {
        // The click listener is attached only when a row view gets its first holder. onItemClicked
        // expects the row's tag to be that holder.
        if (holder == null) {
            holder = new RoundOverviewViewHolder();
            holder.parse(root);
            root.setOnClickListener(onItemClicked);
        }

        holder.bind(item);

        return holder;
    }

    private View.OnClickListener onItemClicked = new View.OnClickListener()
    {
        @Override
        public void onClick(View view) {
            RoundOverviewViewHolder holder = (RoundOverviewViewHolder)view.getTag();
            RoundOverview roundOverview = holder.getData();

            // If this is a fake overview (no item), then we don't need to respond when the
            // button is clicked.
            if (roundOverview.getFakeOverview())
                return;

            Intent intent = ScorecardOptionsActivity.createIntent(getApplicationContext(), holder.getData());
            startActivity(intent);
        }
    };

    @Override
    public boolean matchesFilter(RoundOverview item, CharSequence constraint) {
        // Case-insensitive substring match in the default locale. An empty constraint matches
        // every round.
        if (item.getFacilityName().toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault())))
            return true;
        return false;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // mAdapter is null until the first onResume.
        if (mAdapter != null)
            mAdapter.getFilter().filter(s);
    }
}
