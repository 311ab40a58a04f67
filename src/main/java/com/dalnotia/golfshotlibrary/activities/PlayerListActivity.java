/*
 * Lists players from either the recent list or the device contacts, with a text box that filters
 * the list by display name. The Recent and Contacts buttons set mShowRecent and call bindScreen.
 * bindScreen fetches the chosen list, marks the active button, builds a fresh adapter and
 * reapplies the filter text. onResume binds again so the list reflects contact changes. The add
 * button opens PlayerSelectActivity with no player, and the row click listener opens it with a
 * player.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.layout.IObjectListAdapterConnector;
import com.dalnotia.golfshotlibrary.layout.ObjectListAdapter;
import com.dalnotia.golfshotlibrary.layout.PlayerViewHolder;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Player;

import java.util.List;
import java.util.Locale;

public class PlayerListActivity extends BaseActivity implements TextWatcher, IObjectListAdapterConnector<Player, PlayerViewHolder> {
	private EditText mFilterEditText;
	private ListView mContactsListView;
	private ObjectListAdapter<Player, PlayerViewHolder> mAdapter;
	private Button mRecentButton;
	private Button mContactsButton;
	private Button mAddPlayerButton;
	/**
	 * Chooses the list source; the screen starts on recent players.
	 */
	private boolean mShowRecent = true;

	private View.OnClickListener onItemClicked = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			PlayerViewHolder viewHolder = (PlayerViewHolder)view.getTag();
			Player player = viewHolder.getPlayer();

			Intent intent = PlayerSelectActivity.createIntent(
					getApplicationContext(), player);
			// Opens player selection with request code 0.
			startActivityForResult(intent, 0);
		}
	};

	private View.OnClickListener onRecentClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mShowRecent = true;
			bindScreen();
		}
	};

	private View.OnClickListener onContactsClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mShowRecent = false;
			bindScreen();
		}
	};

	private View.OnClickListener onAddPlayerClicked = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// A null player opens the selection screen with no player chosen.
			Intent intent = PlayerSelectActivity.createIntent(
					getApplicationContext(), null);
			startActivity(intent);
		}
	};

	public static Intent createIntent(Context context) {
		return new Intent(context, PlayerListActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_list);

		mContactsListView = (ListView)findViewById(R.id.ContactsListView);
		mFilterEditText = (EditText)findViewById(R.id.FilterEditText);
		mRecentButton = (Button)findViewById(R.id.RecentButton);
		mContactsButton = (Button)findViewById(R.id.ContactsButton);
		mAddPlayerButton = (Button)findViewById(R.id.AddPlayerButton);

		mRecentButton.setOnClickListener(onRecentClicked);
		mContactsButton.setOnClickListener(onContactsClicked);
		mAddPlayerButton.setOnClickListener(onAddPlayerClicked);

		mFilterEditText.addTextChangedListener(this);

		// onResume binds as well, so a newly created screen loads its list twice.
		bindScreen();
	}

	@Override
	protected void onResume() {
		super.onResume();

		EventLog.logPageView(getClass());

		// Bind the screen again to account for changes in the contact list.
		bindScreen();
	}

	/**
	 * Binds the data to the screen controls.
	 */
	private void bindScreen() {
		List<Player> data;

		if (mShowRecent == true) {
			data = Player.findRecent();
			mRecentButton.setBackgroundResource(R.drawable.scorecard_button_active);
			mContactsButton.setBackgroundResource(R.drawable.scorecard_button);
		} else {
			data = Player.findContacts(getApplicationContext());
			mRecentButton.setBackgroundResource(R.drawable.scorecard_button);
			mContactsButton.setBackgroundResource(R.drawable.scorecard_button_active);
		}
		// Each call builds a new adapter rather than updating the old one, so the list is fully
		// reloaded whenever the tab changes or the screen resumes.
		mAdapter = new ObjectListAdapter<Player, PlayerViewHolder>(this, data, R.layout.simple_list_item, this);
		mContactsListView.setAdapter(mAdapter);
		// The text still in the filter box filters the new list.
		mAdapter.getFilter().filter(mFilterEditText.getText());
	}

	@Override
	public PlayerViewHolder bindHolder(View view, Player data, PlayerViewHolder viewholder, int position) {
		// The click listener is attached only when the holder is created, so each row view gets it
		// once and keeps it when recycled.
		if (viewholder == null) {
			viewholder = new PlayerViewHolder();
			viewholder.parse(view);
			view.setOnClickListener(onItemClicked);
		}
		viewholder.bind(data);
		view.setTag(data);

		return viewholder;
	}

	@Override
	public boolean matchesFilter(Player item, CharSequence constraint) {
		// Case-insensitive substring match on the display name in the default locale.
		return item.getDisplayName().toLowerCase(Locale.getDefault())
				.contains(constraint.toString().toLowerCase(Locale.getDefault()));
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The text is not stored here because bindScreen reads it back from the box; the null
		// check covers edits before the first bind.
		if (mAdapter != null) {
			mAdapter.getFilter().filter(s);
		}
	}
}
