/*
 * Builds a vertical list of route steps: the constructor adds one vertical LinearLayout as this
 * frame's only child, and each add method appends one row to it, so rows appear in the order the
 * methods are called. Every row is a horizontal LinearLayout holding an icon and a 45dp-high text
 * line padded 20dp from the icon. Only the icon's drawable and params differ between the
 * destination, own-place and transport steps. Rows only accumulate.
 */
package com.renvevio.tools.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevio.lzzsapp.R;
import com.renvevio.tools.ListViewUtils;

public class RouteLineStepView extends FrameLayout {


	public static final int TYPE_BUS = 1;
	public static final int TYPE_WALK = 2;
    private Paint paint;
    private Context context;
	private LinearLayout container;
	/**
	 * One params object (match_parent width, wrap_content height) is shared by every row and every
	 * text view, so changing it later would resize all of them at once.
	 */
	private android.widget.LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(-1, -2);
	/**
	 * Icon params for the destination and own-place rows; transport rows use their own instance
	 * below, so the two groups can be sized apart.
	 */
	private android.widget.LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(-2, -2);
	private android.widget.LinearLayout.LayoutParams transportIconParams = new LinearLayout.LayoutParams(-2, -2);

	public RouteLineStepView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// FrameLayout skips onDraw by default; clearing this flag makes the system call onDraw for
		// this view.
		setWillNotDraw(false);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		addView(container);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public void addDestinationStep(String text) {
		LinearLayout item = new LinearLayout(getContext());
		item.setLayoutParams(itemParams);
		item.setGravity(Gravity.CENTER_VERTICAL);

		ImageView icon = new ImageView(getContext());
		// The destination row uses the destination drawable with the shared icon params.
		icon.setImageResource(R.drawable.map_icon_destination);
		icon.setLayoutParams(iconParams);

		TextView destinationText = new TextView(getContext());
		destinationText.setText(text);
		destinationText.setHeight(ListViewUtils.dpToPx(getContext(), 45));
		destinationText.setGravity(Gravity.CENTER_VERTICAL);
		destinationText.setPadding(ListViewUtils.dpToPx(getContext(), 20), 0, 0, 0);
		// getDimension returns pixels, while setTextSize(float) takes sp, so the dimension is
		// converted through ListViewUtils.pxToSp first.
		destinationText.setTextSize(ListViewUtils.pxToSp(context, context.getResources().getDimension(R.dimen.sizeOf_16)));
		// Text is drawn at 87% opacity, the same in every row kind.
		destinationText.setAlpha(0.87f);
		destinationText.setLayoutParams(itemParams);

		item.addView(icon);
		item.addView(destinationText);
		// Appended at the bottom, so this row lands below every step added before it.
		container.addView(item);
	}

	public void addMyPlaceStep(String text) {
		LinearLayout item = new LinearLayout(getContext());
		item.setLayoutParams(itemParams);
		item.setGravity(Gravity.CENTER_VERTICAL);
		
		ImageView icon = new ImageView(getContext());
		
		// Same row layout as the destination step; only the drawable differs.
		icon.setImageResource(R.drawable.map_icon_myplace);
		icon.setLayoutParams(iconParams);
		
		TextView destinationText = new TextView(getContext());
		destinationText.setText(text);
		destinationText.setHeight(ListViewUtils.dpToPx(getContext(), 45));
		destinationText.setGravity(Gravity.CENTER_VERTICAL);
		destinationText.setPadding(ListViewUtils.dpToPx(getContext(), 20), 0, 0, 0);
		destinationText.setTextSize(ListViewUtils.pxToSp(context, context.getResources().getDimension(R.dimen.sizeOf_16)));
		destinationText.setAlpha(0.87f);
		destinationText.setLayoutParams(itemParams);
		item.addView(icon);
		item.addView(destinationText);
		container.addView(item);
	}

	public void addTransportStep(String text, int type) {
		LinearLayout item = new LinearLayout(getContext());
		item.setLayoutParams(itemParams);
		item.setGravity(Gravity.CENTER_VERTICAL);

		ImageView icon = new ImageView(getContext());
		// Any type other than TYPE_BUS, including TYPE_WALK or an unknown value, gets the walk
		// icon.
		if(type == TYPE_BUS){
			icon.setImageResource(R.drawable.map_icon_bus);
		}else{
			icon.setImageResource(R.drawable.map_icon_walk);
		}
		icon.setLayoutParams(transportIconParams);

		TextView destinationText = new TextView(getContext());
		destinationText.setText(text);
		destinationText.setHeight(ListViewUtils.dpToPx(getContext(), 45));
		destinationText.setGravity(Gravity.CENTER_VERTICAL);
		destinationText.setPadding(ListViewUtils.dpToPx(getContext(), 20), 0, 0, 0);
		destinationText.setTextSize(ListViewUtils.pxToSp(context, context.getResources().getDimension(R.dimen.sizeOf_16)));
		destinationText.setAlpha(0.87f);
		destinationText.setLayoutParams(itemParams);

		item.addView(icon);
		item.addView(destinationText);
		container.addView(item);
	}

}
