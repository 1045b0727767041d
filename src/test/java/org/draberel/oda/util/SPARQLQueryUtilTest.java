/*
 * Checks how SPARQLQueryUtil names query variables and how it builds a SELECT pattern, by
 * asserting on its results. The first test passes labels to createQueryVar with one shared list of
 * taken names. The second builds a query with setType and setProperty and inspects its result
 * variables and element group.
 */
package org.draberel.oda.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.sparql.syntax.ElementGroup;
import com.hp.hpl.jena.sparql.syntax.ElementOptional;
import com.hp.hpl.jena.sparql.syntax.ElementTriplesBlock;

public class SPARQLQueryUtilTest {

	@Test
	public void variableNamesComeFromTheLabelsLastSegmentAndTakenNamesAreEnumerated() {
		// One list is shared by every call, so each returned name is appended to it and later
		// calls number against it: the second :Person becomes person1 and the third person2.
		List<String> vars = new ArrayList<String>();
		assertEquals("firstname", SPARQLQueryUtil.createQueryVar("foaf:First Name", vars));
		assertEquals("person", SPARQLQueryUtil.createQueryVar(":Person", vars));
		assertEquals("person1", SPARQLQueryUtil.createQueryVar(":Person", vars));
		assertEquals("person2", SPARQLQueryUtil.createQueryVar(":Person", vars));
		assertEquals("firstname1", SPARQLQueryUtil.createQueryVar("foaf:First Name", vars));
		assertEquals(Arrays.asList("firstname", "person", "person1", "person2", "firstname1"), vars);
		vars.add("var1");
		assertEquals("var2", SPARQLQueryUtil.createEnumeratedQuery("", vars));
		// A label without a prefix is expected to gain a leading colon, while a prefixed label
		// comes back unchanged.
		assertEquals(":Person", SPARQLQueryUtil.getStringLabel("Person"));
		assertEquals("foaf:name", SPARQLQueryUtil.getStringLabel("foaf:name"));
		assertNull(SPARQLQueryUtil.getLabel(Integer.valueOf(1)));
	}

	@Test
	public void requiredTriplesShareOneBlockAndEachOptionalTripleHasItsOwn() {
		Query query = new Query();
		query.setQuerySelectType();
		List<String> vars = new ArrayList<String>();
		Node person = SPARQLQueryUtil.setType("Person", query, vars, false);
		// A true flag marks the triple optional. The type triple and ex:age, both false, are
		// expected in the first triples block, which gives its size of 2. ex:name and ex:email
		// each get an ElementOptional, making three elements in all.
		SPARQLQueryUtil.setProperty(person, "ex:name", query, vars, true);
		SPARQLQueryUtil.setProperty(person, "ex:age", query, vars, false);
		SPARQLQueryUtil.setProperty(person, "ex:email", query, vars, true);
		assertNull(SPARQLQueryUtil.setProperty(person, "", query, vars, true));
		// Result variables are expected in the order of the calls, with nothing added by the call
		// on the empty property.
		assertEquals(Arrays.asList("person", "name", "age", "email"), query.getResultVars());
		ElementGroup group = (ElementGroup) query.getQueryPattern();
		assertEquals(3, group.getElements().size());
		assertEquals(2, ((ElementTriplesBlock) group.getElements().get(0)).getPattern().size());
		assertTrue(group.getElements().get(1) instanceof ElementOptional);
		assertTrue(group.getElements().get(2) instanceof ElementOptional);
	}
}
