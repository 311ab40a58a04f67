/*
 * Builds the XML body of a FindSettings SOAP call. Callers set the three public fields, then call
 * generateMessage, which fills the #Name# markers of the template with those fields after
 * XmlUtility.encode.
 */
package com.dalnotia.golfshotlibrary.webservices;

import com.dalnotia.golfshotlibrary.utility.XmlUtility;

/**
 * SOAP request body built by replacing #Name# placeholders in the template.
 */
public class FindSettingsService {
	
	/**
	 * A new element needs both a marker here and a matching replace call in generateMessage.
	 */
	final String MESSAGE_TEMPLATE = "<?xml version='1.0' encoding='utf-8'?>" +
			"<soap:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'>" +
			"<soap:Body>" +
			"<FindSettings xmlns='http://webservice.example/'>" +
			"<request>" +
			"<UserAgent>#UserAgent#</UserAgent>" +
			"<AuthToken>#AuthToken#</AuthToken>" +
			"<DeviceID>#DeviceID#</DeviceID>" +
			"</request>" +
			"</FindSettings>" +
			"</soap:Body>" +
			"</soap:Envelope>";
	
	/**
	 * All three start null; what a null field turns into is up to XmlUtility.encode.
	 */
	public String userAgent = null;
	public String authToken = null;
	public String deviceId = null;
	
	/**
	 * Works on a copy of the template reference, so repeated calls each start from the unfilled
	 * text.
	 */
	public String generateMessage() {
		// Start from scratch
		String message = MESSAGE_TEMPLATE;
		
		// UserAgent
		message = message.replace("#UserAgent#", XmlUtility.encode(userAgent));
		
		// AuthToken
		message = message.replace("#AuthToken#", XmlUtility.encode(authToken));
		
		// DeviceID
		message = message.replace("#DeviceID#", XmlUtility.encode(deviceId));
		
		// Done
		return message;
	}
}
