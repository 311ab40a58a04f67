/*
 * Shows a tee box row: its name, translated where it is a known color word; its length in yards or
 * truncated meters; and a color swatch. The swatch color comes from a fixed table, looked up by
 * the tee box's color field, or by its name when that field is null or empty; anything not in the
 * table stays white. getLocalizedName is static and works without a holder, while parse must run
 * before bind.
 */
package com.dalnotia.golfshotlibrary.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.models.Teebox;
import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;
import com.dalnotia.golfshotlibrary.utility.L;

import java.text.NumberFormat;
import java.util.Hashtable;

public class TeeboxViewHolder {
	private TextView mTextView;
	private ImageView mColorImageView;
	private TextView mYardageView;
	private Teebox mTeebox;
	/**
	 * Shared by every holder and filled once when the class loads; keys match exactly, case
	 * included, unlike the case-insensitive checks in getLocalizedName, so a name like "black" is
	 * translated but not colored.
	 */
	private static Hashtable<String, Integer> mColors = new Hashtable<String, Integer>();
	
	static {
		mColors.put("Black", 0xFF000000);
		mColors.put("Blue", 0xFF0000FF);
		mColors.put("White", 0xFFFFFFFF);
		mColors.put("Red", 0xFFFF0000);
		mColors.put("Gold", 0xFFCD7F32);
		mColors.put("Silver", 0xFFE6E8FA);
		mColors.put("Bronze", 0xFF8C7853);
		mColors.put("Brass", 0xFFB5A642);
		mColors.put("Brown", 0xFFA52A2A);
		mColors.put("Burgundy", 0xFF800020);
		mColors.put("Copper", 0xFFB87333);
		mColors.put("Gray", 0xFF888888);
		mColors.put("Green", 0xFF00FF00);
		mColors.put("Jade", 0xFF167035);
		mColors.put("Orange", 0xFFFF7F00);
		mColors.put("Pink", 0xFFBC8F8F);
		mColors.put("Platinum", 0xFF999999);
		mColors.put("Purple", 0xFF800080);
		mColors.put("Teal", 0xFF008080);
		mColors.put("Turquoise", 0xFF13B1A1);
		mColors.put("Magenta", 0xFF8B008B);
		mColors.put("Yellow", 0xFFFFFF00);
		mColors.put("Zinc", 0xFF8C9EB0);
	}

	/**
	 * Walks a chain of case-insensitive comparisons and returns the matching string resource from
	 * the shared application's resources; a name that matches none, such as "Championship", comes
	 * back unchanged.
	 */
	public static String getLocalizedName(String name) {
		String localName = name;
		
		if (name.equalsIgnoreCase("Black"))
			localName = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Black);
		else if (name.equalsIgnoreCase("Blue"))
			localName = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Blue);
		else if (name.equalsIgnoreCase("White"))
			localName = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.White);
		else if (name.equalsIgnoreCase("Red"))
			localName = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Red);
		else if (name.equalsIgnoreCase("Gold"))
			localName = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Gold);
		else if (name.equalsIgnoreCase("Silver"))
			localName = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Silver);
		else if (name.equalsIgnoreCase("Bronze"))
			localName = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Bronze);
		else if (name.equalsIgnoreCase("Brass"))
			localName = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Brass);
		else if (name.equalsIgnoreCase("Brown"))
			localName = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Brown);
		else if (name.equalsIgnoreCase("Burgundy"))
			localName = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Burgundy);
		else if (name.equalsIgnoreCase("Copper"))
			localName = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Copper);
		else if (name.equalsIgnoreCase("Gray"))
			localName = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Gray);
		else if (name.equalsIgnoreCase("Green"))
			localName = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Green);
		else if (name.equalsIgnoreCase("Jade"))
			localName = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Jade);
		else if (name.equalsIgnoreCase("Magenta"))
			localName = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Magenta);
		else if (name.equalsIgnoreCase("Orange"))
			localName = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Orange);
		else if (name.equalsIgnoreCase("Pink"))
			localName = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Pink);
		else if (name.equalsIgnoreCase("Platinum"))
			localName = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Platinum);
		else if (name.equalsIgnoreCase("Purple"))
			localName = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Purple);
		else if (name.equalsIgnoreCase("Teal"))
			localName = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Teal);
		else if (name.equalsIgnoreCase("Turquoise"))
			localName = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Turquoise);
		else if (name.equalsIgnoreCase("Yellow"))
			localName = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Yellow);
		else if (name.equalsIgnoreCase("Zinc"))
			localName = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Zinc);

		return localName;
	}
	
	public void parse(View parentView) {
		mTextView = (TextView)parentView.findViewById(R.id.Text);
		mColorImageView = (ImageView)parentView.findViewById(R.id.ColorImageView);		
		mYardageView = (TextView)parentView.findViewById(R.id.Yardage);
	}
	
	/**
	 * The name, the distance label and the swatch are all written on each call, so a reused row
	 * never keeps the previous tee box's values.
	 */
	public void bind(View teeeboxView, Teebox teebox, boolean isMetric) {
		mTextView.setText(getLocalizedName(teebox.getName()));
		
		// A yardage of zero or less leaves the distance label empty rather than showing 0.
		if (teebox.getYardage() > 0) {
			if (isMetric) {
				// Yards times 0.9144 gives meters, cut toward zero by the cast: 400 yards is
				// 365.76, shown as 365 m.
				int meters = (int)(teebox.getYardage() * 0.9144);
				// NumberFormat uses the default locale, so large values get that locale's
				// grouping, such as 6,500 in English.
				mYardageView.setText(NumberFormat.getInstance().format(meters) + " m");
			} else {
				mYardageView.setText(NumberFormat.getInstance().format(teebox.getYardage()) + " y");
			}
		} else {
			mYardageView.setText("");
		}
		
		// Default swatch, the same value as the White entry, kept when no lookup matches.
		int color = 0xFFFFFFFF;
		
		try {
			// A non-empty color field takes precedence and the name is only a fallback, so a tee
			// named Blue with color Red shows red.
			if ((teebox.getColor() == null) || (teebox.getColor().equals("")))  {
				if (mColors.containsKey(teebox.getName())) {
					color = mColors.get(teebox.getName());
				}
			} else {
				if (mColors.containsKey(teebox.getColor())) {
					color = mColors.get(teebox.getColor());
				}
			}
		} catch (IllegalArgumentException e) {
			L.i("Unknown teebox color.", e);
		}
		
		mColorImageView.setBackgroundColor(color);

		// Stored last, so getTeebox returns the tee box whose values are now on screen.
		mTeebox = teebox;
	}
	
	public Teebox getTeebox() {
		return mTeebox;
	}
}
