/*
 * Holds an immutable pair of operation type and request id, with equality on both fields and a
 * bracketed "[opType, reqId]" string form.
 */
package com.weltetia.cloud.jdpush.entity;

public class Call {
	private String opType;
	private String reqId;
	
	public Call(String opType, String reqId) {
		super();
		this.opType = opType;
		this.reqId = reqId;
	}
	
	public String getOpType() {
		return opType;
	}
	
	public String getReqId() {
		return reqId;
	}
	
	@Override
	public boolean equals(Object o) {
		Call c = (Call)o;
		return (this.opType == c.opType) && (this.reqId.equals(c.reqId));
	}
	@Override
	public String toString() {
		return "[" + opType + ", " + reqId + "]";
	}
}
