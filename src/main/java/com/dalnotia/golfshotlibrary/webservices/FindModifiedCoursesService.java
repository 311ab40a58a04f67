/*
 * Builds a SOAP FindModifiedCourses request body from public fields set before generateMessage is
 * called. The modified date is rendered by DateUtility.soapString and then encoded. Country and
 * State are optional, and each is removed from the message as a whole element when absent.
 */
package com.dalnotia.golfshotlibrary.webservices;

import com.dalnotia.golfshotlibrary.utility.DateUtility;
import com.dalnotia.golfshotlibrary.utility.XmlUtility;

import java.util.Date;

public class FindModifiedCoursesService {
	
	final String MESSAGE_TEMPLATE =
			"<?xml version='1.0' encoding='utf-8'?>" +
			"<soap:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'>" +
			"<soap:Body>" +
			"<FindModifiedCourses xmlns='http://webservice.example/'>" +
			"<request>" +
			"<UserAgent>#UserAgent#</UserAgent>" +
			"<AuthToken>#AuthToken#</AuthToken>" +
			"<DeviceID>#DeviceID#</DeviceID>" +
			"<ModifiedDate>#ModifiedDate#</ModifiedDate>" +
			"<Country>#Country#</Country>" +
			"<State>#State#</State>" +
			"</request>" +
			"</FindModifiedCourses>" +
			"</soap:Body>" +
			"</soap:Envelope>";
	
	public String userAgent;
	public String authToken = null;
	public String deviceId = null;
	public Date modifiedDate;
	public String country;
	public String state;
	
	public String generateMessage() {
		// Start from scratch
		String message = MESSAGE_TEMPLATE;
		
		// UserAgent
		message = message.replace("#UserAgent#", XmlUtility.encode(userAgent));
		
		// AuthToken
		message = message.replace("#AuthToken#", XmlUtility.encode(authToken));
		
		// DeviceID
		message = message.replace("#DeviceID#", XmlUtility.encode(deviceId));
		
		// Modified date
		message = message.replace("#ModifiedDate#", XmlUtility.encode(DateUtility.soapString(modifiedDate, 0)));
		
		// Country
		if (country == null || country.length() == 0) {
			// The whole element is removed, tags included, not just the marker, so a null or empty
			// country sends no Country element at all rather than an empty one.
			message = message.replace("<Country>#Country#</Country>", "");
		} else {
			// The value is trimmed before encoding, so " US " is sent as US. The length test above
			// runs on the untrimmed string.
			message = message.replace("#Country#", XmlUtility.encode(country.trim()));
		}
		
		// State
		if (state == null || state.length() == 0) {
			message = message.replace("<State>#State#</State>", "");
		} else {
			message = message.replace("#State#", XmlUtility.encode(state.trim()));
		}
		
		// Done
		return message;
	}
	
}
