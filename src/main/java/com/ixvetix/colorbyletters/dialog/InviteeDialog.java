/*
 * Builds the dialog shown to a user who was invited. The invitee coin reward from AppConfig
 * appears in three places, and a message names the inviter. The constructor inflates the layout
 * and wires the custom positive view, setInviterName fills the bolded name into the message, and
 * setPositiveClickListener stores a callback. The dialog must be displayed through show() here,
 * because that stores the AlertDialog which onClick later passes to the listener and dismisses.
 */
package com.ixvetix.colorbyletters.dialog;

import android.content.Context;
import android.content.DialogInterface;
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

public class InviteeDialog extends AlertDialog.Builder implements View.OnClickListener{
	private AlertDialog dialog;
	private Context context;
	private DialogInterface.OnClickListener clickListener;
	private TextView msgView;

	public InviteeDialog(Context context) {
		super(context);
		this.context=context;
		init();
	}

	private void init(){
		// Loads the invite settings first, so invitee_coins is set before the text below reads it.
		Init.initInviteConfig();
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView=inflater.inflate(R.layout.dialog_invitee,null);
		((TextView)contentView.findViewById(R.id.banner)).setText("+"+AppConfig.invitee_coins);
		msgView=contentView.findViewById(R.id.msg_1);

		((TextView)contentView.findViewById(R.id.price)).setText("+"+AppConfig.invitee_coins);
		contentView.findViewById(R.id.positive).setOnClickListener(this);
		((TextView)contentView.findViewById(R.id.msg_2)).setText(String.format(getContext().getString(R.string.invited_msg_2), AppConfig.invitee_coins));
		setView(contentView);
	}

	public void setInviterName(String inviterName){
		String leftText = getContext().getString(R.string.invited_msg_1_l);
		SpannableString s=new SpannableString(leftText+inviterName+getContext().getString(R.string.invited_msg_1_r));
		// Bolds only the name: with a left text of 12 characters and the name "Ann", the span runs
		// from 12 to 15. The name must not be null, since its length is read.
		s.setSpan(new StyleSpan(Typeface.BOLD),leftText.length(),leftText.length()+inviterName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		msgView.setText(s);
	}

	public void setPositiveClickListener(DialogInterface.OnClickListener listener){
		this.clickListener=listener;
	}

	@Override
	public AlertDialog show(){
		dialog=super.show();
		return dialog;
	}

	@Override
	public void onClick(View v) {
		// Every click ends in dismissal; only the positive view also forwards to the listener,
		// reported as BUTTON_POSITIVE.
		if(v.getId()==R.id.positive) {
			if (clickListener != null) {
				clickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			}
		}
		dialog.dismiss();
	}
}
