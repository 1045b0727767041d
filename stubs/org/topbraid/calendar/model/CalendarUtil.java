/*
 * Stand-in for the RDF workbench's calendar helpers: an xsd:date, xsd:dateTime or xsd:time
 * literal as a Calendar in GMT (a time falls on 1970-01-01); anything else is refused with
 * IllegalArgumentException.
 */
package org.topbraid.calendar.model;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.datatypes.xsd.XSDDateTime;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.RDFNode;

public class CalendarUtil {

	public static Calendar getDate(RDFNode node) {
		Object value = node.isLiteral() ? ((Literal) node).getValue() : null;
		if (!(value instanceof XSDDateTime)) {
			throw new IllegalArgumentException("Not a date or time: " + node);
		}
		XSDDateTime dateTime = (XSDDateTime) value;
		if (!XSDDatatype.XSDtime.equals(((Literal) node).getDatatype())) {
			return dateTime.asCalendar();
		}
		Calendar time = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		time.clear();
		time.set(1970, Calendar.JANUARY, 1, dateTime.getHours(), dateTime.getMinutes(), (int) dateTime.getFullSeconds());
		return time;
	}
}
