/*
 * Makes a span of text clickable, drawn white without underline, that asks for confirmation in a
 * two-button prompt before placing a call or opening a web page. The type given at construction
 * picks the action and msg supplies the number or address to act on. Any other type makes a click
 * do nothing.
 */
package com.renlarex.ip.offer;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.renlarex.ip.util.Constant;
import com.renlarex.ip.view.PromptFg;
import com.renlarex.ip.view.PromptFg.OnConfirmListener;
import com.renlarex.ip.view.UIManager;

public class TextSpan extends ClickableSpan{
	private String msg;
	private int type;
	@Override  
	public void updateDrawState(TextPaint ds) {  
		super.updateDrawState(ds);    
		ds.setColor(Color.WHITE);  
		ds.setUnderlineText(false);  
	}
	
	private Context context;

	@Override  
	public void onClick(View arg0) {  
		if(type==Constant.TEXT_CALL){
			// The call prompt shows msg itself as its text, and the same msg is what gets dialled
			// on confirm.
			PromptFg fg = PromptFg.newInstance(msg, "取消", "拨打");
			fg.show(((FragmentActivity)context).getSupportFragmentManager(), "call");
			fg.setOnConfirmListener(new OnConfirmListener() {
				@Override
				public void onConfirm() {
					UIManager.getInstance().goCall(msg);
				}
			});
		}else if(type==Constant.TEXT_WEB){
			PromptFg fg = PromptFg.newInstance("跳转到官网并下载", "取消", "确定");
			fg.show(((FragmentActivity)context).getSupportFragmentManager(), "call");
			fg.setOnConfirmListener(new OnConfirmListener() {
				@Override
				public void onConfirm() {
					UIManager.getInstance().goWeb(msg);
				}
			});
		}
	} 
	
	/**
	 * The context must be a FragmentActivity, since a click casts it to reach the fragment manager
	 * that shows the prompt.
	 */
	public TextSpan(Context context,String msg, int type){
		this.msg = msg;
		this.type = type;
		this.context = context;
	}
}
