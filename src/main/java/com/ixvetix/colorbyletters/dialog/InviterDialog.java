/*
 * Builds the dialog shown to an inviter, with a message and a "+coins" banner that setContent
 * fills in after construction. Its cancel view closes the dialog, which works only once show()
 * here has stored the AlertDialog.
 */
package com.ixvetix.colorbyletters.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixvetix.colorbyletters.AppConfig;
import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.util.Init;

public class InviterDialog extends AlertDialog.Builder implements View.OnClickListener{
	private AlertDialog dialog;
	private Context context;

	private TextView msgView,bannerView;

	public InviterDialog(Context context) {
		super(context);
		this.context=context;
		init();
	}

	private void init(){
		Init.initInviteConfig();
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView=inflater.inflate(R.layout.dialog_inviter,null);
		bannerView=contentView.findViewById(R.id.banner);
		msgView=contentView.findViewById(R.id.msg);
		contentView.findViewById(R.id.cancel).setOnClickListener(this);
		setView(contentView);
	}

	public void setContent(String inviteeName,int coins){
		int resId;
		// Picks the second message only when the granted coins exceed the configured inviter
		// reward: with a reward of 100, 300 coins choose inviter_msg_2 and exactly 100 choose
		// inviter_msg_1.
		if(coins>AppConfig.inviter_coins){
			resId=R.string.inviter_msg_2;
		}else{
			resId=R.string.inviter_msg_1;
		}
		SpannableString s=new SpannableString(inviteeName+String.format(getContext().getString(resId),coins));
		// The name leads the text, so the bold span starts at 0 and ends at its length.
		s.setSpan(new StyleSpan(Typeface.BOLD),0,inviteeName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		msgView.setText(s);

		bannerView.setText("+"+coins);
	}

	@Override
	public AlertDialog show(){
		dialog=super.show();
		return dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
