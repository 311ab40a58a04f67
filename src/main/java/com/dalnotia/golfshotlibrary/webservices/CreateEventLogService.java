/*
 * Builds a SOAP CreateEventLog request body as a string. Callers set the public fields, then call
 * generateMessage, which fills the template's #...# placeholders with the encoded user agent,
 * token and device ID and with one EventLog element per entry. Within each entry, an element is
 * written only for a non-empty string, a non-zero number or a known position. An entry with
 * nothing to report is dropped.
 */
package com.dalnotia.golfshotlibrary.webservices;

import android.location.Location;

import com.dalnotia.golfshotlibrary.models.EventLogEntry;
import com.dalnotia.golfshotlibrary.utility.DateUtility;
import com.dalnotia.golfshotlibrary.utility.XmlUtility;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CreateEventLogService {
	
	/**
	 * Each #Name# marker appears once and is swapped in by String.replace in generateMessage, so
	 * renaming a marker here means changing the matching replace call too.
	 */
	final String MESSAGE_TEMPLATE = "<?xml version='1.0' encoding='utf-8'?>" +
			"<soap:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'>" +
			"<soap:Body>" +
			"<CreateEventLog xmlns='http://webservice.example/'>" +
			"<request>" +
			"<UserAgent>#UserAgent#</UserAgent>" +
			"<AuthToken>#AuthToken#</AuthToken>" +
			"<DeviceID>#DeviceID#</DeviceID>" +
			"<EventLogs>#EventLogs#</EventLogs>" +
			"</request>" +
			"</CreateEventLog>" +
			"</soap:Body>" +
			"</soap:Envelope>";
	
	public String userAgent = null;
	public String authToken = null;
	public String deviceId = null;
	/**
	 * Null is allowed and yields an empty EventLogs element.
	 */
	public List<EventLogEntry> eventLogEntries = null;
	
	public String generateMessage() {
		// Start from scratch
		String message = MESSAGE_TEMPLATE;
		
		// UserAgent
		message = message.replace("#UserAgent#", XmlUtility.encode(userAgent));
		
		// AuthToken
		message = message.replace("#AuthToken#", XmlUtility.encode(authToken));
		
		// DeviceID
		message = message.replace("#DeviceID#", XmlUtility.encode(deviceId));
		
		// Event log entries
		StringBuffer eventLogs = new StringBuffer("");
		if (eventLogEntries != null) {
			for (EventLogEntry eventLogEntry : eventLogEntries) {
				StringBuffer event = new StringBuffer("");
				Location logLocation = eventLogEntry.getLocation();
				// A missing location becomes 0.0 for all four values, which the lat/lon test below
				// then treats as having no position.
				double lat = (logLocation == null) ? 0.0 : logLocation.getLatitude();
				double lon = (logLocation == null) ? 0.0 : logLocation.getLongitude();
				double acc = (logLocation == null) ? 0.0 : logLocation.getAccuracy();
				double alt = (logLocation == null) ? 0.0 : logLocation.getAltitude();
				
				// Start
				event.append("<EventLog>");
				
				// Identifier
				if (eventLogEntry.getIdentifier().length() > 0) {
					// String values pass through XmlUtility.encode before being placed between
					// tags, while the numeric values below are formatted directly.
					event.append(String.format("<Identifier>%s</Identifier>", XmlUtility.encode(eventLogEntry.getIdentifier())));
				}
				
				// Event type
				if (eventLogEntry.getEventType().length() > 0) {
					event.append(String.format("<EventType>%s</EventType>", XmlUtility.encode(eventLogEntry.getEventType())));
				}
				
				// View type
				if (eventLogEntry.getViewType().length() > 0) {
					event.append(String.format("<ViewType>%s</ViewType>", XmlUtility.encode(eventLogEntry.getViewType())));
				}
				
				// Round group UID
				if (eventLogEntry.getRoundGroupUID().length() > 0) {
					event.append(String.format("<RoundGroupUID>%s</RoundGroupUID>", XmlUtility.encode(eventLogEntry.getRoundGroupUID())));
				}
				
				// Front nine golf course UID
				if (eventLogEntry.getFrontNineGolfCourseUID().length() > 0) {
					event.append(String.format("<FrontNineGolfCourseUID>%s</FrontNineGolfCourseUID>", XmlUtility.encode(eventLogEntry.getFrontNineGolfCourseUID())));
				}
				
				// Back nine golf course UID
				if (eventLogEntry.getBackNineGolfCourseUID().length() > 0) {
					event.append(String.format("<BackNineGolfCourseUID>%s</BackNineGolfCourseUID>", XmlUtility.encode(eventLogEntry.getBackNineGolfCourseUID())));
				}
				
				// Lat
				// Lon
				// Altitude
				// Accuracy
				if (lat != 0.0 && lon != 0.0) {
					// Position is written only when both latitude and longitude are non-zero, so a
					// point with lat 0.0 and lon 12.5 is left out entirely. Locale.US keeps '.' as
					// the decimal separator, and %f writes six decimals, so 47.5 becomes
					// 47.500000.
					event.append(String.format(Locale.US, "<Lat>%f</Lat>", lat));
					event.append(String.format(Locale.US, "<Lon>%f</Lon>", lon));
					event.append(String.format(Locale.US, "<Altitude>%f</Altitude>", alt));
					event.append(String.format(Locale.US, "<Accuracy>%f</Accuracy>", acc));
				}
				
				// Hole number
				if (eventLogEntry.getHoleNumber() != 0) {
					// Hole 0 is treated as unset and left out.
					event.append(String.format("<HoleNumber>%d</HoleNumber>", eventLogEntry.getHoleNumber()));
				}
				
				// Description
				if (eventLogEntry.getDescription().length() > 0) {
					event.append(String.format("<Description>%s</Description>", XmlUtility.encode(eventLogEntry.getDescription())));
				}
				
				// Timestamp
				if(eventLogEntry.getTimestamp() > 0) {
					// The timestamp is taken as seconds and multiplied by 1000 to give the
					// milliseconds Date expects, so 1000 becomes 1,000,000 ms. A zero or negative
					// value leaves TimeStamp out.
					Date formattedDate = new Date(eventLogEntry.getTimestamp() * 1000);
					String isoDate = DateUtility.soapString(formattedDate , 0);
					event.append(String.format("<TimeStamp>%s</TimeStamp>", isoDate));
				}
				
				// End
				event.append("</EventLog>");
				
				// An entry whose optional elements were all skipped produces exactly
				// <EventLog></EventLog> and is not added to the list.
				if (!event.toString().equals("<EventLog></EventLog>")) {
					eventLogs.append(event);
				}
			}
		}
		// With no entries, or only empty ones, the EventLogs element ends up empty.
		message = message.replace("#EventLogs#", eventLogs);
		
		// Done
		return message;
	}
	
}
