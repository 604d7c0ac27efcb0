/*
 * getTheme gives every caller the same platform light dialog theme. DialogBuilder assembles the
 * dialog entirely in its constructor: a white vertical layout with an optional title and
 * description above a right-aligned row with cancel, then confirm. Its width is the screen width
 * times the caller's ratio, and its height wraps the content.
 */
package com.igaworks.adpopcorn.pluslock.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The SDK's message dialog: a title, a description and a cancel and a confirm button.
 */
public class PlusLockDialog {

	/**
	 * The context is not read; every call returns the same theme.
	 */
	public static int getTheme(Context context) {
		return android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar;
	}

	public static class DialogBuilder extends Dialog {

		/**
		 * widthRatio is the dialog's share of the screen width. A null title or description leaves
		 * that line out.
		 */
		public DialogBuilder(Context context, float widthRatio, boolean cancelable, int theme, boolean showTitle, String title, String confirmText, String cancelText,
				View.OnClickListener confirmListener, String description, View.OnClickListener cancelListener, boolean canceledOnTouchOutside) {
			super(context, theme);
			setCancelable(cancelable);
			setCanceledOnTouchOutside(canceledOnTouchOutside);

			// 16 dp in pixels, used for all sides except the bottom, which gets half; for example,
			// density 2 gives 32 px and 16 px.
			int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setBackgroundColor(Color.WHITE);
			layout.setPadding(padding, padding, padding, padding / 2);

			// The title needs both showTitle and a non-null title.
			if (showTitle && title != null) {
				TextView titleView = new TextView(context);
				titleView.setText(title);
				titleView.setTextColor(Color.parseColor("#212529"));
				titleView.setTextSize(18);
				titleView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
				layout.addView(titleView);
			}
			if (description != null) {
				TextView descriptionView = new TextView(context);
				descriptionView.setText(description);
				descriptionView.setTextColor(Color.parseColor("#495057"));
				descriptionView.setTextSize(15);
				descriptionView.setPadding(0, padding / 2, 0, padding / 2);
				layout.addView(descriptionView);
			}

			LinearLayout buttons = new LinearLayout(context);
			buttons.setGravity(Gravity.END);
			// Both buttons are always added, even with null text. A click runs only the given
			// listener, and nothing here dismisses the dialog.
			buttons.addView(createButton(context, cancelText, cancelListener));
			buttons.addView(createButton(context, confirmText, confirmListener));
			layout.addView(buttons);

			// For example, a ratio of 0.8 on a 1080 px wide screen gives 864 px.
			int width = (int) (context.getResources().getDisplayMetrics().widthPixels * widthRatio);
			setContentView(layout, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		private Button createButton(Context context, String text, View.OnClickListener listener) {
			Button button = new Button(context);
			button.setText(text);
			button.setTextColor(Color.parseColor("#087f5b"));
			button.setBackgroundColor(Color.TRANSPARENT);
			button.setOnClickListener(listener);
			return button;
		}
	}
}
