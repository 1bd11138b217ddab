/*
 * Holds calls awaiting the server's reply in one process-wide concurrent map keyed by request id.
 */
package com.weltetia.cloud.jdpush.connect;

import com.weltetia.cloud.jdpush.entity.Call;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 已发往服务端、等待OK/ERR回应的请求，按reqid索引
 */
public class RequestQueue {
	private static final Map<String, Call> calls = new ConcurrentHashMap<String, Call>();

	public static void put(Call call) {
		// A call with an existing id replaces the earlier one; peek leaves entries in place, and
		// only discard removes them.
		calls.put(call.getReqId(), call);
	}

	public static Call peek(String reqId) {
		return calls.get(reqId);
	}

	public static void discard(String reqId) {
		calls.remove(reqId);
	}
}
