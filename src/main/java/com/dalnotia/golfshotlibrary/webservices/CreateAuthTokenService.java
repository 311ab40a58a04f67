/*
 * Builds the XML body of a CreateAuthToken SOAP call. Callers set the four public fields, then
 * call generateMessage, which starts from the template and swaps each #Name# marker for the
 * matching field passed through XmlUtility.encode.
 */
package com.dalnotia.golfshotlibrary.webservices;

import com.dalnotia.golfshotlibrary.utility.XmlUtility;

/**
 * SOAP request body built by replacing #Name# placeholders in the template.
 */
public class CreateAuthTokenService {
	
	/**
	 * Each marker appears once and is filled by one replace call in generateMessage; a new element
	 * needs both a marker here and a matching replace there.
	 */
	final String MESSAGE_TEMPLATE = "<?xml version='1.0' encoding='utf-8'?>" +
			"<soap:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'>" +
			"<soap:Body>" +
			"<CreateAuthToken xmlns='http://webservice.example/'>" +
			"<request>" +
			"<UserAgent>#UserAgent#</UserAgent>" +
			"<DeviceID>#DeviceID#</DeviceID>" +
			"<EmailAddress>#EmailAddress#</EmailAddress>" +
			"<Password>#Password#</Password>" +
			"</request>" +
			"</CreateAuthToken>" +
			"</soap:Body>" +
			"</soap:Envelope>";
	
	/**
	 * All four start null; what a null field turns into is up to XmlUtility.encode.
	 */
	public String userAgent = null;
	public String deviceId = null;
	public String emailAddress = null;
	public String password = null;
	
	/**
	 * The template itself is never changed, so each call starts from the unfilled text and can run
	 * again after the fields change.
	 */
	public String generateMessage() {
		// Start from scratch
		String message = MESSAGE_TEMPLATE;
		
		// UserAgent
		message = message.replace("#UserAgent#", XmlUtility.encode(userAgent));
		
		// DeviceID
		message = message.replace("#DeviceID#", XmlUtility.encode(deviceId));
		
		// EmailAddress
		message = message.replace("#EmailAddress#", XmlUtility.encode(emailAddress));
		
		// Password
		message = message.replace("#Password#", XmlUtility.encode(password));
		
		// Done
		return message;
	}
}
