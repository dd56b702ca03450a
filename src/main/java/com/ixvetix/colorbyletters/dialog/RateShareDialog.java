/*
 * Builds either a "like it" prompt or a share prompt with a header image, using one layout whose
 * pos and neg views share a single listener set through setOnClickListener. Callers tell the two
 * buttons apart by view id, and show() dims the screen behind the dialog before displaying it.
 */
package com.ixvetix.colorbyletters.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetix.colorbyletters.R;

public class RateShareDialog extends AlertDialog.Builder{
	private TextView posView, negView;

	public RateShareDialog(Context context,boolean isLike) {
		super(context);
		buildContent(context,isLike,false);
	}

	public RateShareDialog(Context context,boolean isLike,boolean isEarned){
		super(context);
		buildContent(context,isLike,true);
	}

	private void buildContent(Context context,boolean isLike,boolean isEarned){
		View view = LayoutInflater.from(context).inflate(R.layout.rate_share_layout, null);
		posView=view.findViewById(R.id.pos);
		negView=view.findViewById(R.id.neg);
		// In the like case, the header and the positive view's text stay as the layout defines
		// them; only the message is set.
		if(isLike){
			//like
			((TextView) view.findViewById(R.id.msg)).setText(getContext().getString(R.string.like_it_msg_1));
		}else{
			view.findViewById(R.id.header).setVisibility(View.VISIBLE);
			((ImageView)view.findViewById(R.id.header)).setImageResource(R.drawable.share);
			((TextView) view.findViewById(R.id.msg)).setText(String.format(getContext().getString(R.string.share_msg),200));
			if(isEarned){
				posView.setText(R.string.i_know);
			}else{
				posView.setText(R.string.share);
			}
		}
		setView(view);
	}

	public void setOnClickListener(View.OnClickListener listener){
		posView.setOnClickListener(listener);
		negView.setOnClickListener(listener);
	}

	@Override
	public AlertDialog show(){
		AlertDialog dialog=create();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Assigning flags replaces all other window flags with the dim flag alone.
		lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount = 0.9f;
		dialog.getWindow().setAttributes(lp);

		dialog.show();
		return dialog;
	}
}
