/*
 * Sizes the header views of an activity in proportion to the app screen height, so the header box,
 * the time text area and the time font scale together across screens.
 */
package com.renralia.joshige.anidol.header;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renralia.joshige.anidol.R;
import com.renralia.joshige.anidol.util.DisplayHelper;

public class HeaderHelper {

	private Activity context;

	public HeaderHelper(final Activity context) {
		this.context = context;
	}

	/**
	 * Looks the views up in the held activity, so it must run after that activity has set a layout
	 * containing these ids.
	 */
	public void resizeHeader(final DisplayHelper displayHelper) {

		FrameLayout headerLayout = (FrameLayout)this.context.findViewById(R.id.headerMenuLayout);;
		// The header is a square whose side is 9.3% of the screen height and is pinned to the
		// parent's top right; at a height of 1000 px that is a 93 px box with a 23 px top margin
		// and a 17 px right margin.
		int headerSize = (int)(displayHelper.getAppScreenHeight() * 0.093f);
		RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(headerSize, headerSize);
		int headerTopMargin = (int)(displayHelper.getAppScreenHeight() * 0.023f);
		int headerRightMargin = (int)(displayHelper.getAppScreenHeight() * 0.017f);
		headerParams.setMargins(0, headerTopMargin, headerRightMargin, 0);
		headerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		headerLayout.setLayoutParams(headerParams);

		LinearLayout textLayout = (LinearLayout)this.context.findViewById(R.id.timeTextLayout);
		// The time text area fills the header's width, is 4.7% of the screen height tall and is
		// pushed down by 2.3%; at 1000 px that is 47 px tall with a 23 px top margin.
		final int textHeight = (int)(displayHelper.getAppScreenHeight() * 0.047f);
		FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, textHeight);
		int textMargin = (int)(displayHelper.getAppScreenHeight() * 0.023f);
		textParams.setMargins(0, textMargin, 0, 0);
		textParams.gravity = Gravity.CENTER;
		textLayout.setLayoutParams(textParams);

		TextView textView = (TextView)this.context.findViewById(R.id.timeText);
		int textSize = (int)(displayHelper.getAppScreenHeight() * 0.030f);
		// The text size is given in raw pixels at 3% of the height (30 px at 1000 px), so it
		// follows the screen size rather than the user's font scale.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}
}
