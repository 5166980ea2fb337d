/*
 * Small checks of helpers: XMLDateFormat reading and writing times with milliseconds, and
 * SingletonList behaving as a one-entry List. Also checked are LookUpDirectory collecting targets
 * from every relation of one type, FileSystem passing IO failures on as IOException, and XMLString
 * escaping.
 */
package com.ps.object;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ps.consul.eclipse.core.internal.model.LookUpDirectory;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Relation;
import com.ps.consul.eclipse.core.model.pv.data.Relations;
import com.ps.consul.eclipse.core.model.pv.data.Target;
import com.ps.consul.eclipse.core.model.operation.Operations;
import com.ps.xml.ID;
import com.ps.xml.XMLDateFormat;
import com.ps.xml.XMLString;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Helpers of com.ps.object and com.ps.xml, and the config space lookup directory.
 */
class UtilitiesTest
{
    @Test
    void dateTimeKeepsItsMilliseconds() throws Exception
    {
        // A fraction of .500 seconds after the epoch gives 1500 ms, and no fraction gives 1000 ms.
        // Writing with milliseconds gives three digits and a Z.
        assertEquals(1500L, XMLDateFormat.parseDateTime("1970-01-01T00:00:01.500Z").getTime());
        assertEquals(1000L, XMLDateFormat.parseDateTime("1970-01-01T00:00:01Z").getTime());
        String written = XMLDateFormat.formatDateTimeWithMilli(XMLDateFormat.parseDateTime("2026-12-17T06:36:00.123Z"));
        assertEquals("2026-12-17T06:36:00.123Z", written);
    }

    @Test
    void singletonListBehavesLikeAList()
    {
        // subList with equal bounds is empty. Removing a value that is not held returns false and
        // leaves the size at 1.
        SingletonList<String> list = new SingletonList<String>();
        list.add("only");
        assertEquals(List.of("only"), list.subList(0, 1));
        assertTrue(list.subList(0, 0).isEmpty());
        assertFalse(list.remove("other"));
        assertEquals(1, list.size());
        assertTrue(list.remove("only"));
        assertTrue(list.isEmpty());
    }

    @Test
    void lookupCollectsTheTargetsOfEveryMatchingRelation()
    {
        // Two relations of the same type, as a config space may hold, and one of another type.
        Element lookup = Operations.makeElement("ps:lookup", null);
        // The ps:models container holds all three relations. getEntriesByType collects the targets
        // of both ps:used relations in order and skips ps:avail.
        Relations models = new Relations(new ID(), "ps:models");
        lookup.addRelations(models);
        String[][] relations = { { "ps:used", "./first" }, { "ps:used", "./second" }, { "ps:avail", "./third" } };
        for (String[] each : relations)
        {
            Relation relation = new Relation(new ID(), null, null, each[0], null);
            relation.addTarget(new Target(new ID(), null, each[1]));
            models.addRelation(relation);
        }

        assertEquals(List.of("./first", "./second"), List.of(LookUpDirectory.getEntriesByType(lookup, "ps:models", "ps:used")));
    }

    @Test
    void fileErrorsReachTheCaller(@TempDir File dir) throws Exception
    {
        File missing = new File(dir, "missing/file.txt");
        // The missing parent folder is not created, so write fails with IOException. copy to that
        // place fails the same way even with a readable source.
        assertThrows(IOException.class, () -> FileSystem.write(missing, new byte[] { 1 }));

        File source = new File(dir, "source.txt");
        FileSystem.write(source, new byte[] { 1 });
        assertThrows(IOException.class, () -> FileSystem.copy(source, missing));
    }

    @Test
    void xmlStringEscapesMarkup()
    {
        // The single quotes stay as they are: only &, <, > and double quotes are replaced.
        assertEquals("a &amp; b &lt;c&gt; &quot;d&quot; 'e'", XMLString.escape("a & b <c> \"d\" 'e'"));
    }
}
