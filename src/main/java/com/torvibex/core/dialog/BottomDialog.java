/*
 * Builds a full-width dialog pinned to the bottom of the screen from values collected in Builder.
 * build passes the builder to the constructor, which inflates the layout and fills only the parts
 * whose values are set. The constructor wires each button to run its listener and then dismiss,
 * and stores the Dialog back in builder.dialog. show reaches that Dialog through params and posts
 * its display to the main looper.
 */
package com.torvibex.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvibex.core.R;

public final class BottomDialog {

	/**
	 * show posts through this handler, so the dialog appears on a later pass of the main loop even
	 * when show is called on the main thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	protected final Builder params;

	protected BottomDialog(final Builder builder) {
		this.params = builder;

		final Dialog dialog = new Dialog(builder.context, R.style.BottomDialogs);

		// The inflater comes from the Activity, while the Dialog itself is created with the
		// context and the BottomDialogs theme.
		final LayoutInflater inflater = builder.activity.getLayoutInflater();
		final View layout = inflater.inflate(R.layout.bottom_dialog, null);

		final ImageView imageView = (ImageView) layout.findViewById(R.id.bottomDialog_icon);
		final TextView titleView = (TextView) layout.findViewById(R.id.bottomDialog_title);
		final TextView contentView = (TextView) layout.findViewById(R.id.bottomDialog_content);
		final FrameLayout customLayout = (FrameLayout) layout.findViewById(R.id.bottomDialog_custom_view);

		final Button negativeButton = (Button) layout.findViewById(R.id.bottomDialog_cancel);
		final Button positiveButton = (Button) layout.findViewById(R.id.bottomDialog_ok);

		// The icon and button views are made visible only when their values are set; otherwise
		// they keep the visibility the layout gives them.
		if (builder.icon != null) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(builder.icon);
		}

		if (builder.title != null) {
			titleView.setText(builder.title);
		}

		if (builder.content != null) {
			contentView.setText(builder.content);
		}

		// Padding applies only around a custom view, and any side left unset defaults to 0.
		if (builder.customView != null) {
			customLayout.addView(builder.customView);
			customLayout.setPadding(builder.paddingLeft, builder.paddingTop, builder.paddingRight, builder.paddingBottom);
		}

		if (builder.positiveText != null) {
			positiveButton.setVisibility(View.VISIBLE);
			positiveButton.setText(builder.positiveText);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(final View v) {
					// The listener runs before the dismissal, and a missing listener still lets
					// the dialog dismiss.
					if (builder.positiveListener != null) {
						builder.positiveListener.onClick();
					}

					dialog.dismiss();
				}
			});
		}

		if (builder.negativeText != null) {
			negativeButton.setVisibility(View.VISIBLE);
			negativeButton.setText(builder.negativeText);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(final View v) {
					if (builder.negativeListener != null) {
						builder.negativeListener.onClick();
					}

					dialog.dismiss();
				}
			});
		}

		// Back key is consumed only when the dialog is not cancelable
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public final boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
				// Any other key, and BACK on a cancelable dialog, is left to the default handling.
				return event.getKeyCode() == KeyEvent.KEYCODE_BACK && !builder.cancelable;
			}
		});

		dialog.setContentView(layout);
		dialog.setCancelable(builder.cancelable);

		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);

		// The builder keeps the Dialog. Building again with the same builder replaces it, and show
		// uses whichever Dialog is stored when its posted task runs.
		builder.dialog = dialog;
	}

	@UiThread
	public final void show() {
		if (params != null && params.dialog != null) {
			mainHandler.post(new Runnable() {
				@Override
				public final void run() {
					params.dialog.show();
				}
			});
		}
	}

	public static final class Builder {

		/**
		 * Starts as true in the constructor; disableCancel is the only way to change it, and it
		 * can only set it to false.
		 */
		protected boolean cancelable;
		protected Activity activity;
		protected Context context;
		protected Dialog dialog;

		protected CharSequence title;
		protected CharSequence content;
		protected Drawable icon;

		protected View customView;
		protected int paddingLeft, paddingTop, paddingRight, paddingBottom;

		protected CharSequence positiveText;
		protected ButtonClickListener positiveListener;
		protected CharSequence negativeText;
		protected ButtonClickListener negativeListener;


		/**
		 * The context is cast to Activity, so any other kind of Context throws ClassCastException
		 * here.
		 */
		public Builder(@NonNull final Context context) {
			this.activity = (Activity) context;
			this.context = context;
			this.cancelable = true;
		}

		public final Builder setTitle(@NonNull final CharSequence title) {
			this.title = title;
			return this;
		}

		public final Builder setContent(@NonNull final CharSequence content) {
			this.content = content;
			return this;
		}

		public final Builder setPositiveText(@NonNull final CharSequence positiveText) {
			this.positiveText = positiveText;
			return this;
		}

		public final Builder setPositiveListener(@NonNull final ButtonClickListener listener) {
			this.positiveListener = listener;
			return this;
		}

		public final Builder setNegativeText(@NonNull final CharSequence negativeText) {
			this.negativeText = negativeText;
			return this;
		}

		public final Builder setNegativeListener(@NonNull final ButtonClickListener listener) {
			this.negativeListener = listener;
			return this;
		}

		public final Builder disableCancel() {
			this.cancelable = false;
			return this;
		}

		@UiThread
		public final BottomDialog build() {
			return new BottomDialog(this);
		}

	}

	/**
	 * Button callback with no arguments; the dialog is dismissed right after it returns.
	 */
	public interface ButtonClickListener {

		void onClick();
	}
}
