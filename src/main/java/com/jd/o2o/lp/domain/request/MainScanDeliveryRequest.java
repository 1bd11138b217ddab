/*
 * Pairs a scanned bar code with the current user's id, which the constructor turns into a string.
 */
package com.jd.o2o.lp.domain.request;

import com.jd.o2o.lp.domain.User;

public class MainScanDeliveryRequest {
	public String barCode;
	public String deliveryManId;
	
	public MainScanDeliveryRequest(String code){
		barCode = code;
		deliveryManId = User.currentUser().id+"";
	}
}
