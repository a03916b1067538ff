/*
 * Holds four string values, each set once by the constructor and afterwards readable and writable
 * as public fields.
 */
package com.evrevex.notification.inbox;

public final class PassengerInfo{
	public String firstValue;
	public String secondValue;
	public String thirdValue;
	public String fourthValue;

	public PassengerInfo(String firstValue, String secondValue, String thirdValue, String fourthValue)
	{
		this.secondValue = secondValue;
		this.fourthValue = fourthValue;
		this.thirdValue = thirdValue;
		this.firstValue = firstValue;
	}
}
