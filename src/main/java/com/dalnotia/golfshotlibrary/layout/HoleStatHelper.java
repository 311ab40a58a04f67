/*
 * Fills a hole header view. It sets the hole number, a "Par … Hcp …" line and a distance with a
 * localized unit in three text views, then picks the frame's background drawable from the hole's
 * par.
 */
package com.dalnotia.golfshotlibrary.layout;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.models.Hole;
import com.dalnotia.golfshotlibrary.models.HoleStats;

public class HoleStatHelper {
	/**
	 * Fills the hole header. The number comes from the current hole; par, handicap and distance
	 * come from the stats for playerIndex.
	 */
	public static void bindHoleStatsInfo(View currentView, int playerIndex) {
		FrameLayout mainLayout = (FrameLayout) currentView.findViewById(R.id.HoleFrameLayout);
		TextView holeText = (TextView) currentView.findViewById(R.id.HoleNumberTextView);
		TextView parHcpText = (TextView) currentView.findViewById(R.id.ParAndHandicapTextView);
		TextView distanceText = (TextView) currentView.findViewById(R.id.DistanceTextView);
		Hole currentHole = Hole.findCurrent();
		HoleStats holeStats = HoleStats.find(playerIndex);
		
		holeText.setText(Integer.toString(currentHole.getHoleNumber()));
		// With par 4 and handicap 7, the text is the Par label, a space, "4", two spaces, the Hcp
		// label, a space, then "7".
		parHcpText.setText(
			new StringBuilder(Core.string(R.string.Par)).append(" ")
			.append(Integer.toString(holeStats.getPar())).append("  ")
			.append(Core.string(R.string.Hcp)).append(" ")
			.append(Integer.toString(holeStats.getHandicap())).toString()
		);

		// Convert to correct unit.
		String unit = holeStats.getDistanceUnit();

		// The unit is matched without regard to case, so "Yards" or "METERS" gets the localized
		// string; any other unit text is shown exactly as stored.
		if (unit.toLowerCase().equals("yards"))
			unit = Core.string(R.string.Yards);
		else if(unit.toLowerCase().equals("meters"))
			unit = Core.string(R.string.Meters);

		// The cast drops the fraction rather than rounding, so a distance of 412.9 shows as "412"
		// followed by the unit.
		distanceText.setText(
			new StringBuilder(Integer.toString((int)holeStats.getDistance())).append(" ").append(unit).toString()
		);
		
		// Only pars 3, 4 and 5 have their own background; any other value, such as 6 or 0, falls
		// to par_other.
		switch (holeStats.getPar()) {
			case 3:
				mainLayout.setBackgroundResource(R.drawable.par_3);
				break;
			case 4:
				mainLayout.setBackgroundResource(R.drawable.par_4);
				break;
			case 5:
				mainLayout.setBackgroundResource(R.drawable.par_5);
				break;
			default:
				mainLayout.setBackgroundResource(R.drawable.par_other);
				break;
		}
	}
}
