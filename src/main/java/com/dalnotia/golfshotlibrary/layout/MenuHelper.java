/*
 * Builds the options menu for the round screens and handles its items. createMenu stores the
 * activity, context and hole count in static fields, then adds a set of items chosen by the
 * activity's type; the add methods and the click listeners read those fields, so they act on
 * whatever createMenu stored last. Jumping to a hole asks HoleNavigationHelper for the next
 * screen, and onLocationChanged sets the GPS status item's title and icon from the fix accuracy.
 */
package com.dalnotia.golfshotlibrary.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.activities.AerialMapActivity;
import com.dalnotia.golfshotlibrary.activities.FinishRoundActivity;
import com.dalnotia.golfshotlibrary.activities.GpsActivity;
import com.dalnotia.golfshotlibrary.activities.HoleSummaryActivity;
import com.dalnotia.golfshotlibrary.activities.MainMenuActivity;
import com.dalnotia.golfshotlibrary.activities.RoundPlayerListActivity;
import com.dalnotia.golfshotlibrary.activities.ScorecardActivity;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;

public class MenuHelper {
	/**
	 * The GPS status item is the only one added with this explicit id; all other items get the
	 * default id.
	 */
	public static int MENUITEM_GPS_STATUS_ID = 100001;
	
	private static Context tempContext = null;
	
	static Activity tempActivity = null;
	/**
	 * Holds 18 until createMenu stores the real count; the jump-to-hole list reads it at click
	 * time.
	 */
	static int tempNumberOfHoles = 18;
	
	/**
	 * Does something only when the stored activity is an AerialMapActivity: it shows a toast, then
	 * reloads every aerial image.
	 */
	private static DialogInterface.OnClickListener onAllHolesClicked = new DialogInterface.OnClickListener () {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (tempActivity instanceof AerialMapActivity) {
				Toast.makeText(tempContext, Core.string(R.string.ReloadingAllAerials), Toast.LENGTH_LONG).show();
				((AerialMapActivity) tempActivity).reloadAllAerialImages();
			}
		}
	};
	
	
	/**
	 * Does nothing; pressing an AlertDialog button already dismisses the dialog.
	 */
	private static DialogInterface.OnClickListener onCancelClicked = new DialogInterface.OnClickListener () {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};
	
	/**
	 * holeNumber is 1-based. The toast text has "{n}" replaced by the number, and moveToHole moves
	 * the round to index holeNumber - 1 before it chooses the screen.
	 */
	static void onHoleSelected(int holeNumber) {
		String message = Core.string(R.string.HoleSelected);
		message = message.replace("{n}", Integer.toString(holeNumber));
		
		Toast.makeText(tempContext, message, Toast.LENGTH_LONG).show();
		
		// Any activity that matches none of the checks below, such as FinishRoundActivity, is
		// treated as coming from GPS.
		int directionOfOrigin = HoleNavigationHelper.STATE_GPS;
		
		if (tempActivity instanceof AerialMapActivity)
			directionOfOrigin = HoleNavigationHelper.STATE_AERIAL;
		else if (tempActivity instanceof GpsActivity)
			directionOfOrigin = HoleNavigationHelper.STATE_GPS;
		else if (tempActivity instanceof HoleSummaryActivity)
			directionOfOrigin = HoleNavigationHelper.STATE_SCORE;

		Intent moveToIntent = HoleNavigationHelper.moveToHole(GolfshotGPSApplication.getSharedApplication(), directionOfOrigin, holeNumber);
		tempActivity.startActivity(moveToIntent);
		// Finishing the current hole screen means Back does not return to the hole that was left.
		tempActivity.finish();
		
		UIHelpers.safeOverridePendingTransition(tempActivity, android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	/**
	 * The choices are built when the item is clicked, so a count of 9 gives "Hole 1" to "Hole 9",
	 * and a count of 0 gives an empty list.
	 */
	public static void addJumpToHole(Menu menu) {
		MenuItem jumpToHoleMenuItem = menu.add(R.string.JumpToHole);
		jumpToHoleMenuItem.setIcon(R.drawable.menu_icon_flag);
		jumpToHoleMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				// Setup the array to show 1, 2, 3, etc.
				String[] choices = new String[MenuHelper.tempNumberOfHoles];
				
				for (int i = 0; i < MenuHelper.tempNumberOfHoles; ++i)
					choices[i] = "Hole " + (i + 1);
		
				AlertDialog.Builder alert = new AlertDialog.Builder(tempActivity);
				
				alert.setTitle(R.string.SelectHole);
				alert.setItems(choices, new DialogInterface.OnClickListener() {
			        @Override
					public void onClick(DialogInterface dialog, int item) {
			        	// Add 1 to convert hole index to hole number.
			        	MenuHelper.onHoleSelected(item + 1);
			        }
			    });
				
				alert.create();
				alert.show();
				
				return true;
			}
		});
	}
	
	/**
	 * Offers a single action, reloading all holes; onAllHolesClicked ignores it unless the stored
	 * activity is aerial.
	 */
	public static void addReloadAerials(Menu menu) {
		MenuItem reloadImagesItem = menu.add(R.string.ReloadAerialImages);
		reloadImagesItem.setIcon(R.drawable.menu_icon_globe);
		
		reloadImagesItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				AlertDialog.Builder alert = new AlertDialog.Builder(tempActivity);

				alert.setTitle(R.string.ReloadAerialImages);
				
				alert.setPositiveButton(R.string.AllHoles, onAllHolesClicked);
				alert.setNegativeButton(R.string.Cancel, onCancelClicked);
				
				alert.show();
				
				return true;
			}
		});
	}
	
	public static void addChangePlayers(Menu menu) {
		MenuItem changePlayersItem = menu.add(R.string.ChangePlayers);
		changePlayersItem.setIcon(R.drawable.menu_icon_golfer);
		// The intent is created while the menu is built, from tempContext, so createMenu must set
		// tempContext first; selecting the item starts that intent.
		changePlayersItem.setIntent(RoundPlayerListActivity.createIntent(tempContext));
	}
	
	public static void addScorecard(Menu menu) {
		MenuItem scorecardItem = menu.add(R.string.ViewScorecard);			
		scorecardItem.setIcon(R.drawable.menu_icon_scorecard);
		scorecardItem.setIntent(ScorecardActivity.createIntent(tempContext));
	}
	
	/**
	 * Logs a round end event with the front and back course ids and the round id. It then opens
	 * the main menu with CLEAR_TOP, which removes any activities above an existing main menu, and
	 * finishes the current screen.
	 */
	public static void addPauseRound(Menu menu) {
		MenuItem item = menu.add(R.string.PauseRound);
		item.setIcon(R.drawable.menu_icon_pause);
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				EventLog.logRoundEndEvent(Round.getCurrentFrontCourseId(), Round.getCurrentBackCourseId(), Round.getCurrentRoundId());
				Intent intent = MainMenuActivity.createIntent(tempContext);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				tempActivity.startActivity(intent);
				tempActivity.finish();
				return true;
			}
		});
	}
	
	/**
	 * Lite apps get no status item. The initial excellent title is replaced at once by
	 * onLocationChanged, using the application's current location.
	 */
	public static void addGPSStatus(Menu menu) {
		if (Core.isLiteApp() == false) {
			MenuItem item = menu.add(0, MenuHelper.MENUITEM_GPS_STATUS_ID, 0, R.string.GpsSignalExcellent);
			item.setIcon(R.drawable.signal_excellent);
			
			Location currentLocation = GolfshotGPSApplication.getSharedApplication().getLocation();
			MenuHelper.onLocationChanged(item, currentLocation);
		}
	}
	
	public static void addFinishRound(Menu menu) {
		MenuItem item = menu.add(R.string.EndRound);
		item.setIcon(R.drawable.menu_icon_close);
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				Round.finishedFromUI(tempActivity);
				return true;
			}
		});
	}
	
	/**
	 * Returns true only for the hole summary, GPS, aerial and finish-round screens. For any other
	 * activity, the static fields are still overwritten but no items are added. Items appear in
	 * the order they are added, so the aerial menu has a different order and adds the reload
	 * entry.
	 */
	public static boolean createMenu(Menu menu, Context context, Activity activity, int numberOfHoles) {
		tempActivity = activity;
		tempContext = context;
		tempNumberOfHoles = numberOfHoles;
		
		boolean created = false;
		
		if (tempActivity instanceof HoleSummaryActivity || tempActivity instanceof GpsActivity) {
			addJumpToHole(menu);
			addChangePlayers(menu);
			addScorecard(menu);
			addPauseRound(menu);
			addGPSStatus(menu);
			addFinishRound(menu);
			
			created = true;
		} else if (tempActivity instanceof AerialMapActivity) {
			addJumpToHole(menu);
			addScorecard(menu);
			addPauseRound(menu);
			addFinishRound(menu);
			addGPSStatus(menu);
			addChangePlayers(menu);
			addReloadAerials(menu);
			
			created = true;
		} else if (tempActivity instanceof FinishRoundActivity) {
			addJumpToHole(menu);
			addScorecard(menu);
			addGPSStatus(menu);
			addPauseRound(menu);
			
			created = true;
		}
		
		return created;
	}
	
	/**
	 * Accuracy is Location's radius in meters. A fix of 10 is excellent, 15 is good, 30 is fair
	 * and 40 is poor; a null location, or one with no accuracy, shows "none".
	 */
	public static void onLocationChanged(MenuItem item, Location location) {
		if (location != null && location.hasAccuracy()) {
			float accuracy = location.getAccuracy();

			if (accuracy <= 10.0f) {
				item.setTitle(R.string.GpsSignalExcellent);
				item.setIcon(R.drawable.signal_excellent);
			} else if (accuracy <= 22.0f) {
				item.setTitle(R.string.GpsSignalGood);
				item.setIcon(R.drawable.signal_good);
			} else if (accuracy <= 34.0f) {
				item.setTitle(R.string.GpsSignalFair);
				item.setIcon(R.drawable.signal_fair);
			} else {
				item.setTitle(R.string.GpsSignalPoor);
				item.setIcon(R.drawable.signal_poor);
			}
		} else {
			item.setTitle(R.string.GpsSignalNone);
			item.setIcon(R.drawable.signal_none);
		}
	}
}
