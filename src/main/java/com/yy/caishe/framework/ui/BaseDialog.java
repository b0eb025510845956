/*
 * The Builder's setters only record values; create inflates base_dialog, shows or hides each part
 * by what was set and wires the buttons and close X to dismiss the dialog. The Builder keeps the
 * dialog it last built, and show and dismiss act on that one, so a Builder serves one dialog at a
 * time.
 */
package com.yy.caishe.framework.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.caishe.R;

/**
 * The app's dialog (layout base_dialog): an optional title and picture, a message or a custom
 * view, up to two buttons and a close X. Built with BaseDialog.Builder.
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private int icon;
		private View contentView;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonListener;
		private DialogInterface.OnClickListener negativeButtonListener;
		private boolean hideCloseX;
		/**
		 * Set by each create call; show builds only while it is null, so setters called after the
		 * first show do not change the dialog it shows.
		 */
		private BaseDialog dialog;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			this.title = context.getString(title);
			return this;
		}

		public Builder setMessage(int message) {
			this.message = context.getString(message);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * A drawable resource id; 0, the default, means no picture.
		 */
		public Builder setIcon(int icon) {
			this.icon = icon;
			return this;
		}

		/**
		 * When set, it fills the content area in place of the message.
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * A null listener makes the button only close the dialog.
		 */
		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = context.getString(text);
			this.positiveButtonListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(text), listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonListener = listener;
			return this;
		}

		public Builder hideCloseX(boolean hide) {
			this.hideCloseX = hide;
			return this;
		}

		public BaseDialog create() {
			// A new dialog on every call; this final local is the one the button and X listeners
			// dismiss.
			final BaseDialog dialog = new BaseDialog(context, R.style.DialogStyle);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout = LayoutInflater.from(context).inflate(R.layout.base_dialog, null);

			// The title bar stays if a non-empty title or an icon is set; e.g. a title of "" with
			// icon 0 hides it.
			boolean hasTitle = title != null && title.length() > 0;
			layout.findViewById(R.id.title_template).setVisibility(
					hasTitle || icon != 0 ? View.VISIBLE : View.GONE);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			ImageView iconView = (ImageView) layout.findViewById(R.id.icon);
			if (icon != 0) {
				iconView.setImageResource(icon);
				iconView.setVisibility(View.VISIBLE);
			} else {
				iconView.setVisibility(View.GONE);
			}

			View closeX = layout.findViewById(R.id.close_iv);
			closeX.setVisibility(hideCloseX ? View.GONE : View.VISIBLE);
			closeX.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// The button row shows if either text was set; setupButton then hides or shows each
			// button on its own.
			boolean hasButtons = positiveButtonText != null || negativeButtonText != null;
			layout.findViewById(R.id.button_layout).setVisibility(hasButtons ? View.VISIBLE : View.GONE);
			setupButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveButtonText,
					positiveButtonListener, DialogInterface.BUTTON_POSITIVE);
			setupButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeButtonText,
					negativeButtonListener, DialogInterface.BUTTON_NEGATIVE);
			// The layout's third button is never used.
			layout.findViewById(R.id.neutralButton).setVisibility(View.GONE);

			LinearLayout content = (LinearLayout) layout.findViewById(R.id.content);
			// Clears whatever the layout placed in the content area before the chosen view is
			// added.
			content.removeAllViews();
			if (contentView != null) {
				content.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			} else if (message != null) {
				TextView messageText = new TextView(context);
				messageText.setText(message);
				messageText.setTextSize(16);
				messageText.setTextColor(context.getResources().getColor(R.color.rgb_333333));
				// Padding is in pixels (left, top, right, bottom) and not scaled by density, while
				// setTextSize(16) is in sp.
				messageText.setPadding(32, 64, 32, 64);
				content.addView(messageText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// With neither a custom view nor a message, the empty content area is hidden.
			content.setVisibility(content.getChildCount() > 0 ? View.VISIBLE : View.GONE);
			layout.findViewById(R.id.list_content).setVisibility(View.GONE);

			dialog.setContentView(layout);
			this.dialog = dialog;
			return dialog;
		}

		/**
		 * A null text hides the button; otherwise a click calls the listener, if any, with the
		 * dialog and which, then dismisses, so a listener cannot keep the dialog open.
		 */
		private void setupButton(final BaseDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setVisibility(View.VISIBLE);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					}
					dialog.dismiss();
				}
			});
		}

		/**
		 * Shows the dialog, built on the first call and shown again on the later ones.
		 */
		public BaseDialog show() {
			if (dialog == null) {
				create();
			}
			dialog.show();
			return dialog;
		}

		/**
		 * Does nothing before the first create.
		 */
		public void dismiss() {
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}
}
