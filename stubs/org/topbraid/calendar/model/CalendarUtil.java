/*
 * Stand-in for the RDF workbench's calendar helpers: an xsd:dateTime literal as its instant, an
 * xsd:date or xsd:time literal as that day, or that time of 1970-01-01, in the default time zone;
 * anything else is refused with IllegalArgumentException.
 */
package org.topbraid.calendar.model;

import java.util.Calendar;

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
		if (XSDDatatype.XSDdateTime.equals(((Literal) node).getDatatype())) {
			return dateTime.asCalendar();
		}
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		if (XSDDatatype.XSDdate.equals(((Literal) node).getDatatype())) {
			calendar.set(dateTime.getYears(), dateTime.getMonths() - 1, dateTime.getDays());
		} else {
			calendar.set(1970, Calendar.JANUARY, 1, dateTime.getHours(), dateTime.getMinutes(),
					(int) dateTime.getFullSeconds());
		}
		return calendar;
	}
}
