/*
 * Builds a SOAP FindCourseData request body. Callers set the public fields and call
 * generateMessage, which puts the encoded user agent, token and device ID into the template and
 * wraps each course ID in its own guid element.
 */
package com.dalnotia.golfshotlibrary.webservices;

import com.dalnotia.golfshotlibrary.utility.XmlUtility;

public class FindCourseDataService {
	
	final String MESSAGE_TEMPLATE = "<?xml version='1.0' encoding='utf-8'?>" +
			"<soap:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'>" +
			"<soap:Body>" +
			"<FindCourseData xmlns='http://webservice.example/'>" +
			"<request>" +
			"<UserAgent>#UserAgent#</UserAgent>" +
			"<AuthToken>#AuthToken#</AuthToken>" +
			"<DeviceID>#DeviceID#</DeviceID>" +
			"<GolfCourseIDList>#GolfCourseIDList#</GolfCourseIDList>" +
			"</request>" +
			"</FindCourseData>" +
			"</soap:Body>" +
			"</soap:Envelope>";
	
	public String userAgent = null;
	public String authToken = null;
	public String deviceId = null;
	public String[] golfCourseIDList = null;
	
	public String generateMessage() {
		// Start from scratch
		String message = MESSAGE_TEMPLATE;
		
		// UserAgent
		message = message.replace("#UserAgent#", XmlUtility.encode(userAgent));
		
		// AuthToken
		message = message.replace("#AuthToken#", XmlUtility.encode(authToken));
		
		// DeviceID
		message = message.replace("#DeviceID#", XmlUtility.encode(deviceId));
		
		// GolfCourseIDList
		String guidList = "";
		// golfCourseIDList must be non-null because its length is read directly, and an empty
		// array gives an empty GolfCourseIDList element. IDs are inserted without going through
		// XmlUtility.encode.
		for (int i = 0; i < golfCourseIDList.length; i++) {
			guidList += "<guid>" + golfCourseIDList[i] + "</guid>";
		}
		message = message.replace("#GolfCourseIDList#", guidList);
		
		// Done
		return message;
	}
}
