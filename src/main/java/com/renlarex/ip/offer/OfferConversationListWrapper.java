/*
 * One page of a list response: its items, which default to an empty list, plus the total and open
 * offer counts.
 */
package com.renlarex.ip.offer;

import java.util.ArrayList;
import java.util.List;

public class OfferConversationListWrapper<T> {
	public List<T> list = new ArrayList<T>();
	public int 		totalCount;					/*< 总共出价 >*/
	public int 		openCount;					/*< 公开出价 >*/
}
