/*
 * Shows a centred, wrap-content dialog inflated from the guide layout. Cancelling is turned off,
 * so back presses and outside touches do nothing, and a tap on its image is the only way the shown
 * code closes it.
 */
package com.wellera.question;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.wellera.R;

public class GuideDialog extends Dialog {

	private WindowManager.LayoutParams params;

	public GuideDialog(Context context) {
		super(context, R.style.dialog_style);
		View dialog_view = LayoutInflater.from(context).inflate(R.layout.dialog_guide, null);
		this.setContentView(dialog_view);
		params = this.getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The changed attributes only take effect on the window once they are written back here.
		this.getWindow().setAttributes(params);
		setCanceledOnTouchOutside(false);
		setCancelable(false);

		ImageView image = (ImageView) dialog_view.findViewById(R.id.image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
