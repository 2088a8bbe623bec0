/*
 * Carries the settings of one outgoing message campaign between callers: audience, body, personal
 * reference, audience day, e-mail title and test recipient details. It uses plain getters and
 * setters with no checks or conversion.
 */
package com.jalnevo.loyalty.businessClasses;

public class SMSCampaign {

	private String Audience;
	private String mMessageBody;
	private String mPersonalRef;	
	
	
	private String mAudienceDay;	
	private String mTestName;
	private String mTestPhone;
	private String mTestEmail;
	/**
	 * Every field starts null or false and changes only through its setter; nothing here links the
	 * test flag to the test name, phone or e-mail.
	 */
	private boolean mIsTest;
	
	private String mEmailTitle;
	

	public String getEmailTitle() {
		return mEmailTitle;
	}

	public void setEmailTitle(String emailTitle) {
		this.mEmailTitle = emailTitle;
	}

	public String getMessageBody() {
		return mMessageBody;
	}

	public void setMessageBody(String messageBody) {
		this.mMessageBody = messageBody;
	}

	public String getPersonalRef() {
		return mPersonalRef;
	}

	public void setPersonalRef(String personalRef) {
		this.mPersonalRef = personalRef;
	}

	public String getAudience() {
		return Audience;
	}

	public void setAudience(String audience) {
		this.Audience = audience;
	}

	public String getAudienceDay() {
		return mAudienceDay;
	}

	public void setAudienceDay(String audienceDay) {
		this.mAudienceDay = audienceDay;
	}

	public String getTestName() {
		return mTestName;
	}

	public void setTestName(String testName) {
		this.mTestName = testName;
	}

	public String getTestPhone() {
		return mTestPhone;
	}

	public void setTestPhone(String testPhone) {
		this.mTestPhone = testPhone;
	}

	public String getTestEmail() {
		return mTestEmail;
	}

	public void setTestEmail(String testEmail) {
		this.mTestEmail = testEmail;
	}

	public boolean isTest() {
		return mIsTest;
	}

	public void setIsTest(boolean isTest) {
		this.mIsTest = isTest;
	}
	

}
