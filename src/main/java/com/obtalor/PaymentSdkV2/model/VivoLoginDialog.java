/*
 * Builds a full-screen notice dialog entirely in code: a title bar with an optional close button
 * sits over a content panel that holds the caller's text and two image buttons. show builds the
 * views and wires the clicks. Each click records which button was pressed and then dismisses the
 * dialog, and the overridden dismiss reports that choice to the CheckTipsListener. All widths
 * derive from the shorter screen side, and the button and background images are loaded from asset
 * paths through the inherited util and scale.
 */
package com.obtalor.PaymentSdkV2.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtalor.PaymentSdkV2.dialog.BaseDialog;
import com.obtalor.PaymentSdkV2.listener.CheckTipsListener;

public class VivoLoginDialog extends BaseDialog {


	private Context mContext = null;
	/**
	 * Shorter of the inherited width and height, set in initView; every panel size is a fraction
	 * of it.
	 */
	private int curWidth = 0;
	
	private ImageView ivCancel = null;
	private ImageView ivConfirm = null;
	private ImageView ivConfirm1 = null;
	private ImageView ivClose = null;
	private EditText tvLine_2 = null;
	private EditText tvLine_3 = null;
	private CheckTipsListener listener = null;
	/**
	 * A value of 2 adds the close button to the title bar; any other value leaves only the two
	 * content buttons.
	 */
	private int buttonNum = 2;
	/**
	 * Always overwritten by the constructor's text argument.
	 */
	private String showText = "vivo账号可以用于绑定游戏数据,方便您切换手机和账号数据不丢失,首次登录可以获取500金币";
	
	public VivoLoginDialog(Context context, int buttonNum, String text, CheckTipsListener listener) {
		// With the translucent full-screen theme, the root fills the screen and the centred panel
		// shows over the activity.
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mContext = context;
		this.listener = listener;
		this.buttonNum = buttonNum;
		this.showText = text;
		
	}
	private static final String draw_firstlogin_btn = "assets/vivologin/firstlogin.png";
	private static final String draw_mail_title = "assets/vivologin/draw_mail_title.png";
	private static final String draw_mail_bg = "assets/vivologin/draw_mail_bg.png";
	private static final String draw_cancel_btn = "assets/vivologin/Praise.png";
	private static final String draw_tijiao_btn = "assets/vivologin/Complaint.png";
	private static final String draw_close_btn = "assets/vivologin/chacha.png";
	/**
	 * Codes handed to the listener when the dialog is dismissed.
	 */
	private static final int CANCEL_TYPE = 0;
	private static final int CONFIRM_TYPE = 1;
	private static final int CLOSE_TYPE = 2;

	@Override
	public void show() {
		// Views are rebuilt on every show after super.show, and setContentView replaces any
		// earlier tree.
		super.show();
		initView();
		setFunction();
		// Back presses do not dismiss the dialog, so the image buttons decide the reported result.
		this.setCancelable(false);
		// Static preferences opened on the first show and shared by all instances.
		if(pre==null){
			pre = mContext.getSharedPreferences("IDCardUtil_file", Context.MODE_PRIVATE);
		}
	}
	public static  SharedPreferences pre = null;

	
	private void initView() {
		
		// For a 1920x1080 screen, curWidth is 1080, giving a 945-wide panel and a 540-high content
		// area.
		if(width>height){
			curWidth = height;
		}else{
			curWidth = width;
		}
		
		RelativeLayout root = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		root.setLayoutParams(rootParams);
		
		// dialog main
		RelativeLayout layout = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(curWidth*7/8, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.setLayoutParams(layoutParams);
		
		// dialog title
		RelativeLayout.LayoutParams rlTitleParams;
		RelativeLayout rlTitle = new RelativeLayout(mContext);
		// The content panel's BELOW rule refers to this id, which places the content under the
		// title.
		rlTitle.setId(0x00001017);
		rlTitleParams = new RelativeLayout.LayoutParams(curWidth*7/8, LayoutParams.WRAP_CONTENT);
		rlTitleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlTitle.setLayoutParams(rlTitleParams);
		rlTitle.setBackgroundDrawable(util.getDrawable(draw_mail_title, scale));

		// title close
		ivClose = new ImageView(mContext);
		RelativeLayout.LayoutParams ivCloseParams;
		ivCloseParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ivCloseParams.setMargins(getWidth(20), 0, getWidth(20), 0);
		ivCloseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ivCloseParams.addRule(RelativeLayout.CENTER_VERTICAL);
		ivClose.setLayoutParams(ivCloseParams);
		ivClose.setImageDrawable(util.getDrawable(draw_close_btn, scale));

		// title
		TextView tvTitle = new TextView(mContext);
		RelativeLayout.LayoutParams tvTitleParams;
		tvTitleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvTitleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tvTitleParams.addRule(RelativeLayout.CENTER_VERTICAL);
		tvTitleParams.setMargins(0, getWidth(20), 0, getWidth(20));
		tvTitle.setLayoutParams(tvTitleParams);
		tvTitle.setText("公告");
		tvTitle.setTextSize(15);
		tvTitle.getPaint().setFakeBoldText(true);  
		tvTitle.setTextColor(Color.BLACK);

		// dialog content
		RelativeLayout rlContent = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams rlContentParams;
		// Content height is fixed at half of curWidth rather than wrapping its children.
		rlContentParams = new RelativeLayout.LayoutParams(curWidth*7/8, curWidth*1/2);
		rlContentParams.addRule(RelativeLayout.BELOW,0x00001017);
		rlContent.setLayoutParams(rlContentParams);
		rlContent.setBackgroundDrawable(util.getDrawable(draw_mail_bg, scale));

		// content中的第一行
		LinearLayout llLine_1 = new LinearLayout(mContext);
		llLine_1.setPadding(getWidth(100), getWidth(55), getWidth(100), getWidth(100));
		RelativeLayout.LayoutParams llLine_1Params;
		llLine_1Params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llLine_1.setOrientation(LinearLayout.VERTICAL);
		llLine_1Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		llLine_1.setGravity(Gravity.CENTER);
		llLine_1.setLayoutParams(llLine_1Params);
		
		TextView tvLine_1 = new TextView(mContext);
		RelativeLayout.LayoutParams tvLine_1Params;
		tvLine_1Params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvLine_1.setPadding(getWidth(15), getWidth(15), getWidth(35), getWidth(15));
		tvLine_1.setTextSize(15);
		tvLine_1.setId(10);
		tvLine_1.setTextColor(Color.BLACK);
		tvLine_1.setLayoutParams(tvLine_1Params);
		tvLine_1.setText(showText);
		tvLine_1.setLineSpacing(2f,1f);
		

		LinearLayout llLine_3_1 = new LinearLayout(mContext);
		llLine_3_1.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams llLine_3_1Params;
		llLine_3_1Params = new RelativeLayout.LayoutParams(curWidth*7/8, LayoutParams.WRAP_CONTENT);
		llLine_3_1Params.setMargins(0, getWidth(40), 0, getWidth(40));
		llLine_3_1Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		llLine_3_1.setLayoutParams(llLine_3_1Params);
		// The rule is added after setLayoutParams, but to the same params object, so the bottom
		// alignment still applies at layout.
		llLine_3_1Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		llLine_3_1.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the row's single child take the row's spare width, and its centre gravity
		// keeps the buttons in the middle.
		btnParams.weight=1;
		LinearLayout llConfirm = new LinearLayout(mContext);
		llConfirm.setGravity(Gravity.CENTER);
		llConfirm.setLayoutParams(btnParams);
		ivConfirm = new ImageView(mContext);
		LinearLayout.LayoutParams ivConfirmParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ivConfirm.setLayoutParams(ivConfirmParams);
		// ivConfirm shows the draw_tijiao_btn image and ivCancel shows the draw_cancel_btn image;
		// the three-space text view below separates the two.
		ivConfirm.setBackgroundDrawable(util.getDrawable(draw_tijiao_btn, scale));
		
		TextView tvLine_4 = new TextView(mContext);
		tvLine_4.setTextSize(11);
		tvLine_4.setText("   ");
		ivCancel = new ImageView(mContext);
		LinearLayout.LayoutParams ivCancelParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ivCancel.setLayoutParams(ivCancelParams);
		ivCancel.setBackgroundDrawable(util.getDrawable(draw_cancel_btn, scale));
		
		// The close button is added only when buttonNum is 2; the title text is always added.
		if(buttonNum==2){
			rlTitle.addView(ivClose);
		}
		rlTitle.addView(tvTitle);
		llConfirm.addView(ivConfirm);
		llConfirm.addView(tvLine_4);
		llConfirm.addView(ivCancel);
		llLine_3_1.addView(llConfirm);
		layout.addView(rlTitle);
		layout.addView(rlContent);
		llLine_1.addView(tvLine_1);
		rlContent.addView(llLine_1);
		rlContent.addView(llLine_3_1);
		root.addView(layout);
		setContentView(root);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// The listener runs after super.dismiss, once for each dismiss call.
		if (listener != null) {
			if (curClickType == CONFIRM_TYPE) {
				listener.onResult(CONFIRM_TYPE);
			} else if (curClickType == CANCEL_TYPE) {
				listener.onResult(CANCEL_TYPE);
			} else {
				listener.onResult(CLOSE_TYPE);
			}
		}
		
	}
	
	/**
	 * Set by the click handlers just before dismiss; it keeps its value across later shows of the
	 * same dialog.
	 */
	private int curClickType = -1;
	
	private void setFunction() {
		// title close
		ivClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each handler records its type before calling dismiss so the overridden dismiss
				// can pass it to the listener.
				curClickType = CLOSE_TYPE;
				dismiss();
			}
		});
		
		
		ivCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				curClickType = CANCEL_TYPE;
				dismiss();
			}
		});
		
		ivConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				curClickType = CONFIRM_TYPE;
				dismiss();
			}
		});
		
	}
}
