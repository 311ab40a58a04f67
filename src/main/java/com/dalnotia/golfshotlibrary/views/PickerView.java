package com.dalnotia.golfshotlibrary.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Control used to select a value from a list of defined items.
 *
 */
public class PickerView extends FrameLayout implements PickerComponentListener {
	/**
	 * Sizes here are in units where 1.5 equals one dp: every use divides by 1.5 and multiplies by
	 * density. For example, BORDER 18 becomes 12 dp, which is 24 px at density 2.0.
	 */
	public static final float ROW_HEIGHT = 75.0f;
	private static final float BORDER = 18.0f;
	private static final float SPLITTER_WIDTH = 7.0f;
	private static final float SPLITTER_BLACK_LINE_WIDTH = 2.0f;
	/**
	 * ARGB with a partly transparent alpha, so component content shows through the splitter fill.
	 */
	private static final int SPLITTER_COLOR = 0x445157C2;
	
	private PickerViewListener mListener;
	private Context mContext = null;
	private ArrayList<PickerComponent> mComponents = new ArrayList<PickerComponent>();
	private ArrayList<Float> mComponentWidths = new ArrayList<Float>();
	private ArrayList<Splitter> mSplitters = new ArrayList<Splitter>();
	private Overlay mOverlay;
	private float mDensity;
	private int mRowHeight;
	
	/**
	 * Simple constructor to use when creating a view from code.
	 * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
	 */
	public PickerView(Context context) {
		super(context);
		
		mContext = context;
		setBackgroundColor(Color.WHITE);
		mDensity = context.getResources().getDisplayMetrics().density;
		// Passed to components unscaled; only the overlay applies the 1.5/density scaling to it.
		mRowHeight = (int)ROW_HEIGHT;
		
		// Added first, so the overlay sits beneath anything added later until addComponent raises
		// it again.
		mOverlay = new Overlay(context);
		addView(mOverlay);
	}
	
	// Components & Items
	
	/**
	 * Adds a PickerComponent to our PickerView instance.
	 * <p>When adding multiple PickerComponents to an instance of a PickerView, each
	 * component added will make up a percentage of the width of the component. The
	 * percentages will be based against one another (so the components don't really have
	 * to add up to 100 percent). For example a picker added with a width of 40 will take
	 * up twice the area of a picker with width of 20 if only those two pickers are added to
	 * the PickerView instance.</p>
	 * @param widthInPercentage The percentage width to give the picker.
	 * @return The PickerComponent instance added to the PickerView.
	 */
	public PickerComponent addComponent(float widthInPercentage) {
		// Keep track of the width
		Float componentWidth = new Float(widthInPercentage);
		// mComponentWidths and mComponents stay index-aligned. layout() reads width i for
		// component i.
		mComponentWidths.add(componentWidth);
		
		// Create a picker
		PickerComponent picker = new PickerComponent(mContext);
		picker.setRowHeight(mRowHeight);
		picker.setListener(this);
		addView(picker);
		mComponents.add(picker);
		Splitter splitter;
		
		// Add the splitters
		splitter = new Splitter(mContext, true);
		addView(splitter);
		mSplitters.add(splitter);
		
		splitter = new Splitter(mContext, false);
		addView(splitter);
		mSplitters.add(splitter);
		
		// Raise the overlay
		mOverlay.bringToFront();
		
		// Done
		return picker;
		
	}
	
	/**
	 * Gets the PickerViewListener for this instance.
	 * @return PickerViewListener instance.
	 */
	public PickerViewListener getListener() {
		return mListener;
	}
	
	/**
	 * Sets the PickerViewListener for this instance.
	 * @param value PickerViewListener instance.
	 */
	public void setListener(PickerViewListener value) {
		mListener = value;
	}
	
	/**
	 * Removes all components.
	 */
	public void removeAllComponents() {
		// The overlay is not in these lists, so it stays attached after clearing.
		for (int i = 0; i < mComponents.size(); i++) {
			PickerComponent component = mComponents.get(i);
			removeView(component);
		}
		for (int i = 0; i < mSplitters.size(); i++) {
			removeView(mSplitters.get(i));
		}
		mComponents = new ArrayList<PickerComponent>();
		mComponentWidths = new ArrayList<Float>();
		mSplitters = new ArrayList<Splitter>();
	}
	
	/**
	 * Removes all items from a single PickerComponent.
	 * @param componentIndex Index of the PickerComponent to clear items from.
	 */
	public void removeAllItemsFromComponent(int componentIndex) {
		mComponents.get(componentIndex).removeAllItems();
	}
	
	// Listener handlers
	
	/**
	 * Items were selected in one of the PickerComponents.
	 * @param component The PickerComponent that had an item selected.
	 * @param itemIndex The selected item's index within a PickerComponent.
	 */
	@Override
	public void onItemSelected(PickerComponent component, int itemIndex) {
		if (mListener != null) {
			// indexOf gives the position in mComponents, which matches the indices callers pass to
			// addItem and selectItem.
			mListener.onItemSelected(this, mComponents.indexOf(component), itemIndex);
		}
	}
	
	// Picker methods
	
	/**
	 * Gets the count of how many PickerComponents we have.
	 * @return The count of PickerComponents for the PickerView instance.
	 */
	public int getComponentCount() {
		return mComponents.size();
	}
	
	/**
	 * Gets the count of how many items we have in a given PickerComponent.
	 * @param componentIndex Index of the PickerComponent to get the item count from.
	 * @return Number of items at the given component index.
	 */
	public int getItemCount(int componentIndex) {
		return mComponents.get(componentIndex).getItemCount();
	}
	
	/**
	 * Adds an item to a given PickerComponent.
	 * @param componentIndex Index of the PickerComponent to add the item to.
	 * @param item Instance of a View to add to the PickerComponent.
	 */
	public void addItem(int componentIndex, View item) {
		mComponents.get(componentIndex).addItem(item);
	}
	
	/**
	 * Removes the item at a given index from a PickerComponent.
	 * @param componentIndex Index of the PickerComponent to look for the item.
	 * @param itemIndex Index of the item to remove from the PickerComponent.
	 */
	public void removeItem(int componentIndex, int itemIndex) {
		mComponents.get(componentIndex).removeItemAtIndex(itemIndex);
	}
	
	/**
	 * Selects an item within a PickerComponent.
	 * @param componentIndex Index of the PickerComponent where the item will be selected.
	 * @param itemIndex Index of the actual item to select.
	 * @param shouldAnimate Used to indicate transitions and animations should be run on item selection.
	 */
	public void selectItem(int componentIndex, int itemIndex, boolean shouldAnimate) {
		mComponents.get(componentIndex).selectItem(itemIndex, shouldAnimate);
	}
	
	/**
	 * Selects an item within the PickerComponent without animating.
	 * @param componentIndex Index of the PickerComponent where the item will be selected.
	 * @param itemIndex Index of the actual item to select.
	 */
	public void selectItem(int componentIndex, int itemIndex) {
		mComponents.get(componentIndex).selectItem(itemIndex, false);
	}
	
	/**
	 * Get the index of the selected item within the PickerComponent.
	 * @param componentIndex Index of the PickerComponent that contains the item being selected.
	 * @return Index value of the selected item.
	 */
	public int getSelectedItemIndex(int componentIndex) {
		return mComponents.get(componentIndex).getSelectedItemIndex();
	}
	
	public View getSelectedItem(int componentIndex) {
		return mComponents.get(componentIndex).getSelectedItem();
	}
	
	// Layout
	
	protected void layout() {
		// With SPLITTER_WIDTH 7 at density 1.5, this is 7 px.
		float splitterWidth = SPLITTER_WIDTH / 1.5f * mDensity;
		float border = BORDER / 1.5f * mDensity;
		
		// Get our height
		int h = getHeight();
		
		// Calculate our width
		int w = getWidth() - (int)border;
		
		// Get the total width (sum total) used when dividing components among the sum total
		float wTotal = 0.0f;
		for (int i = 0; i < mComponentWidths.size(); i++) {
			wTotal += mComponentWidths.get(i).floatValue();
		}
		
		// If the sum total width is zero, we need to make it non-zero so we don't get an exception
		// and we can at least show those components with a width of zero
		if (wTotal <= 0.0f) {
			wTotal = 0.01f;
		}
		
		// Layout each of the pickers
		int x = (int)border;
		int c = mComponents.size();
		for (int i = 0; i < c; i++) {
			float wPercent = mComponentWidths.get(i).floatValue();
			float thisXPercent = wPercent / wTotal;
			// Truncation to int loses fractions. The last component absorbs the remainder because
			// its right edge is forced to w.
			int wComponent = (int)(w * thisXPercent);
			PickerComponent component = mComponents.get(i);
			int componentRight;
			
			componentRight = x + wComponent;
			// With width 400 and border 24, w is 376. Two equal shares give 24..212 and 212..376.
			if (i == c - 1) {
				componentRight = w;
			}
			
			// Layout the splitters
			Splitter splitter = mSplitters.get(i * 2 + 0);
			// The left splitter sits on the component's left edge and the right one ends at its
			// right edge, so both overlap the component.
			splitter.layout(x, 0, (int)(x + splitterWidth), h);
			
			splitter = mSplitters.get(i * 2 + 1);
			splitter.layout((int)(componentRight - splitterWidth), 0, componentRight, h);
			
			// Layout the picker
			component.layout(x, 0, componentRight, h);
			// This advances by the computed share rather than componentRight, so the next
			// component starts where this share ended.
			x = x + wComponent;
		}
		
		// Layout the overlay
		mOverlay.layout(0, 0, getWidth(), h);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// This runs after FrameLayout has positioned its children and replaces those positions.
		// The no-argument layout() is a separate overload from View.layout(int, int, int, int).
		layout();
	}
	
	/**
	 * Narrow strip drawn at a component edge. The black line goes on the left edge for a left
	 * splitter and on the right edge otherwise.
	 */
	class Splitter extends View {
		private boolean mLeftSide;
		
		public Splitter(Context context, boolean leftSide) {
			super(context);
			mLeftSide = leftSide;
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			float w = getWidth();
			float h = getHeight();
			Paint paint;
			
			// Color
			paint = new Paint();
			paint.setColor(SPLITTER_COLOR);
			canvas.drawRect(0, 0, w, h, paint);
			
			// Black line
			float thickness = SPLITTER_BLACK_LINE_WIDTH / 1.5f * mDensity;
			paint = new Paint();
			paint.setColor(Color.BLACK);
			if (mLeftSide) {
				// Draw the line on the left
				canvas.drawRect(0, 0, thickness, h, paint);
			} else {
				// Draw the line on the right
				canvas.drawRect(w - thickness, 0, w, h, paint);
			}
		}
	}
	
	/**
	 * Drawn on top of everything: fades at top and bottom, a border-wide frame, and the
	 * highlighted selection band at mid-height.
	 */
	class Overlay extends View {
		
		public Overlay(Context context) {
			super(context);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			Paint paint;
			int gradOrigin = 0;
			float grad1Start;
			float grad1End;
			float grad2Start;
			float grad2End;
			float borderLeft;
			float borderRight;
			float borderTop;
			float borderBottom;
			
			// Get our component dimensions (the actual components that contribute to the drawing of the overlay)
			float w = getWidth();
			float h = getHeight();
			// Each fade is 30% of the height, truncated to whole pixels.
			float gradHeight = (int)(0.3f * h);
			float borderWidth = BORDER / 1.5f * mDensity;
			
			// One physical pixel at density 1.5 (0.6667 * 1.5 = 1), scaling with density
			// elsewhere.
			float onePixel = (0.666666667f * mDensity);
			
			// Top gradient
			grad1Start = borderWidth;
			grad1End = gradHeight;
			Shader shader1 = new LinearGradient(gradOrigin, grad1Start, gradOrigin, grad1End, 0xCC000000, 0x00000000, Shader.TileMode.REPEAT);
			paint = new Paint();
			paint.setShader(shader1);
			canvas.drawRect(borderWidth, borderWidth, w - borderWidth, gradHeight, paint);
			
			// Bottom gradient
			grad2Start = h - gradHeight;
			grad2End = h - borderWidth;
			Shader shader2 = new LinearGradient(gradOrigin, grad2Start, gradOrigin, grad2End, 0x00000000, 0xCC000000, Shader.TileMode.REPEAT);
			paint = new Paint();
			paint.setShader(shader2);
			canvas.drawRect(borderWidth, h - gradHeight, w - borderWidth, h - borderWidth, paint);
			
			// Top highlight
			borderLeft = 0;
			borderTop = 0;
			borderRight = w;
			borderBottom = h / 2.0f;
			grad1Start = borderTop;
			grad1End = h / 2.0f;
			Shader shader3 = new LinearGradient(gradOrigin, grad1Start, gradOrigin, grad1End, 0xF9707282, 0xFF494B56, Shader.TileMode.REPEAT);
			paint = new Paint();
			paint.setShader(shader3);
			Path path = new Path();
			path.moveTo(borderLeft, borderTop);
			path.lineTo(borderRight, borderTop);
			path.lineTo(borderRight, borderBottom);
			path.lineTo(borderRight - borderWidth, borderBottom);
			path.lineTo(borderRight - borderWidth, borderTop + borderWidth);
			path.lineTo(borderLeft + borderWidth, borderTop + borderWidth);
			path.lineTo(borderLeft + borderWidth, borderBottom);
			path.lineTo(borderLeft, borderBottom);
			path.close();
			canvas.drawPath(path, paint);
			
			// Bottom highlight
			borderLeft = 0;
			borderTop = h / 2.0f;
			borderRight = w;
			borderBottom = h;
			paint = new Paint();
			paint.setColor(0xF9272836);
			path = new Path();
			path.moveTo(borderLeft, borderTop);
			path.lineTo(borderLeft + borderWidth, borderTop);
			path.lineTo(borderLeft + borderWidth, borderBottom - borderWidth);
			path.lineTo(borderRight - borderWidth, borderBottom - borderWidth);
			path.lineTo(borderRight - borderWidth, borderTop);
			path.lineTo(borderRight, borderTop);
			path.lineTo(borderRight, borderBottom);
			path.lineTo(borderLeft, borderBottom);
			path.close();
			canvas.drawPath(path, paint);
			
			// Top of picker row
			int rowHeight = (int)(mRowHeight / 1.5f * mDensity);
			borderLeft = borderWidth;
			// rowHeight / 2 is integer division, so an odd rowHeight loses half a pixel on each
			// side of the band.
			borderTop = h / 2.0f - rowHeight / 2;
			borderRight = w - borderLeft;
			borderBottom = h / 2.0f;
			grad1Start = borderTop;
			grad1End = h / 2.0f;
			Shader shader4 = new LinearGradient(gradOrigin, grad1Start, gradOrigin, grad1End, 0x99E2E3EC, 0x99BBBEE6, Shader.TileMode.REPEAT);
			paint = new Paint();
			paint.setShader(shader4);
			path = new Path();
			path.moveTo(borderLeft, borderTop);
			path.lineTo(borderRight, borderTop);
			path.lineTo(borderRight, borderBottom);
			path.lineTo(borderLeft, borderBottom);
			path.close();
			canvas.drawPath(path, paint);
			paint = new Paint();
			paint.setColor(0xFF7A8697);
			// A dark one-pixel line followed by a light one-pixel line marks the band's top edge.
			canvas.drawRect(borderLeft, h / 2.0f - rowHeight / 2, borderRight, h / 2.0f - rowHeight / 2 + onePixel, paint);
			paint.setColor(0x99FFFFFF);
			canvas.drawRect(borderLeft, h / 2.0f - rowHeight / 2 + onePixel, borderRight, h / 2.0f - rowHeight / 2 + onePixel + onePixel, paint);
			
			// Bottom of picker row
			paint = new Paint();
			paint.setColor(0x996F76AC);
			borderLeft = borderWidth;
			borderTop = h / 2.0f;
			borderRight = w - borderLeft;
			borderBottom = h / 2.0f + rowHeight / 2;
			path = new Path();
			path.moveTo(borderLeft, borderTop);
			path.lineTo(borderRight, borderTop);
			path.lineTo(borderRight, borderBottom);
			path.lineTo(borderLeft, borderBottom);
			path.close();
			canvas.drawPath(path, paint);
			paint = new Paint();
			paint.setColor(0xFF606E82);
			canvas.drawRect(borderLeft, h / 2.0f + rowHeight / 2, borderRight, h / 2.0f + rowHeight / 2 + onePixel, paint);
			// A shadow half the fade height falls below the band.
			grad1Start = h / 2.0f + rowHeight / 2;
			grad1End = h / 2.0f + rowHeight / 2 + gradHeight / 2;
			Shader shader5 = new LinearGradient(gradOrigin, grad1Start, gradOrigin, grad1End, 0x66000000, 0x00000000, Shader.TileMode.REPEAT);
			paint = new Paint();
			paint.setShader(shader5);
			canvas.drawRect(borderWidth, h / 2.0f + rowHeight / 2, w - borderWidth, h / 2.0f + rowHeight / 2 + gradHeight / 2, paint);
		}
	}
}
