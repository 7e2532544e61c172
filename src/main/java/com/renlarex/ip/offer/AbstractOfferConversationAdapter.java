/*
 * Gives both offer conversation row adapters one shared base type that fixes their element type to
 * OfferConversationListBean on the appending list adapter.
 */
package com.renlarex.ip.offer;

import android.content.Context;

import com.renlarex.ip.bean.OfferConversationListBean;
import com.renlarex.ip.view.AppendDataAdapter;

public abstract class AbstractOfferConversationAdapter 
extends AppendDataAdapter<OfferConversationListBean>{
	
	public AbstractOfferConversationAdapter(Context context){
		super(context);
	}
}
