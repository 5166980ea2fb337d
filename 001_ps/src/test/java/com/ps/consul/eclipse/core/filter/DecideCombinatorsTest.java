package com.ps.consul.eclipse.core.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The filter combinators over leaves that the caller supplies.
 */
class DecideCombinatorsTest
{
    /** A leaf that matches strings containing a letter. */
    static IDecide has(char letter)
    {
        return new IDecide()
        {
            public int getWeight()
            {
                return 1;
            }

            public boolean match(Object o)
            {
                return o instanceof String && ((String)o).indexOf(letter) >= 0;
            }
        };
    }

    static ListDecide of(ListDecide decide, IDecide... children)
    {
        for (IDecide child : children)
            decide.addDecide(child);
        return decide;
    }

    /** Which of "", "a", "b", "ab" the decide matches, as a string of 0 and 1. */
    static String table(IDecide decide)
    {
        StringBuilder result = new StringBuilder();
        for (String input : List.of("", "a", "b", "ab"))
            result.append(decide.match(input) ? '1' : '0');
        return result.toString();
    }

    @Test
    void combinatorsFollowTheirTruthTables()
    {
        assertEquals("0001", table(of(new AndDecide(), has('a'), has('b'))));
        assertEquals("0111", table(of(new OrDecide(), has('a'), has('b'))));
        assertEquals("0110", table(of(new XorDecide(), has('a'), has('b'))));
        assertEquals("1011", table(of(new ImpliesDecide(), has('a'), has('b'))));
        assertEquals("1001", table(of(new EquivDecide(), has('a'), has('b'))));
        assertEquals("1010", table(of(new NotDecide(), has('a'))));
        // Three operands: xor is true for an odd count.
        assertEquals("1", table(of(new XorDecide(), has('a'), has('b'), has('c'))).substring(1, 2));
        // An implication needs exactly two operands.
        assertEquals("0000", table(of(new ImpliesDecide(), has('a'))));
        assertEquals("1010", table(of(new NotDecide(), has('a'), has('b'))));
    }

    @Test
    void wildcardValuesMatchTheirOtherCharactersLiterally()
    {
        assertTrue("c++ 1.5".matches(RegularExpressionDecide.getRegExFromWildCards("c++ 1.?")));
        assertFalse("a".matches(RegularExpressionDecide.getRegExFromWildCards("a|b")));
    }
}
