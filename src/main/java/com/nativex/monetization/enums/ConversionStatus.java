/*
 * Maps integer conversion status codes to named states, each of which also carries a separate
 * priority number. getStatus searches the constants by code and falls back to UNKNOWN when the
 * code is null or matches nothing, for example 5.
 */
package com.nativex.monetization.enums;

public enum ConversionStatus {
	EXPIRED(3, 2), 
	VERIFIED(1, 1), 
	PENDING(2, 0), 
	UNKNOWN(0, 3);

	private int statusCode = 0;
	private int priority = 0;

	private ConversionStatus(int statusCode, int priority) {
		this.statusCode = statusCode;
		this.priority = priority;
	}
	
	public int getStatusCode(){
		return this.statusCode;
	}
	
	/**
	 * The Integer is unboxed for the comparison, so null has to be caught first. Code 0 matches
	 * UNKNOWN directly, which gives the same result as no match at all.
	 */
	public static ConversionStatus getStatus(Integer statusCode) {
		if (statusCode != null) {
			for (ConversionStatus cs : ConversionStatus.values()) {
				if (cs.getStatusCode() == statusCode) {
					return cs;
				}
			}
		}
		return ConversionStatus.UNKNOWN;
	}
	
	public int getPriority(){
		return this.priority;
	}
	
	public static int getStatusCount(){
		return ConversionStatus.values().length;
	}
	
}
