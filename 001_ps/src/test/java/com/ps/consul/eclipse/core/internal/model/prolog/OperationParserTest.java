/*
 * Checks that OperationParser turns constraint and restriction text into decide trees of the
 * filter package. It also checks that getExpression writes a tree back as text which, parsed and
 * written again, gives the same text. The cases cover nesting of and, or and not, the not-equal
 * comparison, functions with several quoted values, and copying and comparing multi-valued leaves.
 * They also cover input that is refused unless the second argument of parseExpression is true.
 */
package com.ps.consul.eclipse.core.internal.model.prolog;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ps.consul.eclipse.core.filter.AndDecide;
import com.ps.consul.eclipse.core.filter.BinaryDecide;
import com.ps.consul.eclipse.core.filter.IDecide;
import com.ps.consul.eclipse.core.filter.LeafDecide;
import com.ps.consul.eclipse.core.filter.ListDecide;
import com.ps.consul.eclipse.core.filter.NotDecide;
import com.ps.consul.eclipse.core.filter.OrDecide;

import java.text.ParseException;

import org.junit.jupiter.api.Test;

/**
 * Constraint and restriction expressions: parsed into decide trees and written back as text.
 */
class OperationParserTest
{
    @Test
    void expressionIsParsedIntoATreeAndWrittenBack() throws Exception
    {
        // has_feature and hasFeature both come out with the label hasFeature. The parentheses put
        // the or under the and as its second child.
        String text = "has_feature('a') and (hasFeature('b') or not(hasFeature('c')))";
        IDecide tree = OperationParser.parseExpression(text);
        assertInstanceOf(AndDecide.class, tree);
        IDecide[] children = ((ListDecide)tree).getChildren();
        assertEquals("hasFeature", ((LeafDecide)children[0]).getLabel());
        assertEquals("a", ((LeafDecide)children[0]).getValue());
        assertInstanceOf(OrDecide.class, children[1]);
        // The not node is the second child of the or.
        assertInstanceOf(NotDecide.class, ((ListDecide)children[1]).getChildren()[1]);

        // The written form wraps nested operands in parentheses of its own, so it differs from the
        // input. The round trip that must hold is that written text, parsed and written again,
        // stays the same.
        String written = new OperationParser().getExpression(tree);
        assertEquals("hasFeature('a') and ((hasFeature('b') or (not(hasFeature('c')))))", written);
        assertEquals(written, new OperationParser().getExpression(OperationParser.parseExpression(written)));
    }

    @Test
    void doubleNegationIsNotMergedIntoOne() throws Exception
    {
        // The inner not stays a separate child of the outer one, so writing gives the input back
        // as it was.
        IDecide tree = OperationParser.parseExpression("not(not(hasFeature('a')))");
        assertInstanceOf(NotDecide.class, ((ListDecide)tree).getChildren()[0]);
        assertEquals("not(not(hasFeature('a')))", new OperationParser().getExpression(tree));
    }

    @Test
    void notEqualIsNotTakenForEqual() throws Exception
    {
        // The Java literal "\\=" is the two characters backslash and equals. That operator must
        // keep its own label and not be read as =. Both operands come back without the spaces
        // around them.
        BinaryDecide decide = (BinaryDecide)OperationParser.parseExpression("a \\= b");
        assertEquals("\\=", decide.getLabel());
        assertArrayEquals(new String[] { "a", "b" }, decide.getValues());
        assertEquals("=", ((BinaryDecide)OperationParser.parseExpression("a = b")).getLabel());
    }

    @Test
    void comparisonIsWrittenAsItIsRead() throws Exception
    {
        // A comparison under an and is written in parentheses. The quotes around a comparison
        // operand stay part of the value, unlike the arguments of a function.
        String written = new OperationParser().getExpression(OperationParser.parseExpression("weight = 1500 and color \\= 'red'"));
        assertEquals("weight = 1500 and (color \\= 'red')", written);
        IDecide[] children = ((ListDecide)OperationParser.parseExpression(written)).getChildren();
        assertArrayEquals(new String[] { "color", "'red'" }, ((BinaryDecide)children[1]).getValues());
        assertEquals("\\=", ((BinaryDecide)children[1]).getLabel());
    }

    @Test
    void functionValuesAreTrimmedBeforeTheirQuotesAreStripped() throws Exception
    {
        // Each function argument is trimmed and then has its quotes removed, so the spaces inside
        // the parentheses do not reach the value. On writing, the arguments are joined by a comma
        // with no space.
        MultiPrologOperator two = (MultiPrologOperator)OperationParser.parseExpression("hasFeature('alu', 'carbon')");
        assertArrayEquals(new String[] { "alu", "carbon" }, two.getValues());
        assertEquals("gps", ((LeafDecide)OperationParser.parseExpression("hasFeature( 'gps' )")).getValue());
        assertEquals("hasFeature('alu','carbon')", new OperationParser().getExpression(two));
    }

    @Test
    void everyValueOfAMultiValuedOperatorCounts() throws Exception
    {
        // createCopy keeps every value, and equalsDecide compares every value. So leaves that
        // differ only in their second value are not equal, whichever side the comparison starts
        // from.
        MultiPrologOperator two = (MultiPrologOperator)OperationParser.parseExpression("hasFeature('a','b')");
        assertEquals("hasFeature('a','b')", new OperationParser().getExpression(two));

        LeafDecide copy = two.createCopy();
        assertArrayEquals(new String[] { "a", "b" }, ((MultiPrologOperator)copy).getValues());
        assertTrue(two.equalsDecide(copy));
        IDecide other = OperationParser.parseExpression("hasFeature('a','c')");
        assertFalse(two.equalsDecide(other));
        assertFalse(((LeafDecide)other).equalsDecide(two) && two.equalsDecide(other));
    }

    @Test
    void malformedExpressionsAreRefused() throws Exception
    {
        // A missing or an extra closing parenthesis and an unknown function name each raise
        // ParseException. With true as the second argument, the unknown function is accepted as a
        // leaf labelled with its name.
        assertThrows(ParseException.class, () -> OperationParser.parseExpression("hasFeature('a'"));
        assertThrows(ParseException.class, () -> OperationParser.parseExpression("hasFeature('a'))"));
        assertThrows(ParseException.class, () -> OperationParser.parseExpression("whatever('x')"));
        assertEquals("whatever", ((LeafDecide)OperationParser.parseExpression("whatever('x')", true)).getLabel());
    }
}
