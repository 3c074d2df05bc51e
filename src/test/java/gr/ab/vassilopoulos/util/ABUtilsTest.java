package gr.ab.vassilopoulos.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The AB Plus card check: 13 characters, prefix 047, EAN-13 check digit, digits only. */
public class ABUtilsTest {

    @Test
    public void acceptsCardsWhoseCheckDigitMatches() {
        assertTrue(ABUtils.checkIfAbPlusCardIsValid("0471234567896"));
        // weighted sum 20: check digit 0, not 10
        assertTrue(ABUtils.checkIfAbPlusCardIsValid("0470100000000"));
    }

    @Test
    public void refusesWrongLengthPrefixCheckDigitOrNonDigits() {
        assertFalse(ABUtils.checkIfAbPlusCardIsValid("047123456789"));
        assertFalse(ABUtils.checkIfAbPlusCardIsValid("04712345678966"));
        // a valid EAN-13 of another prefix
        assertFalse(ABUtils.checkIfAbPlusCardIsValid("0481234567895"));
        assertFalse(ABUtils.checkIfAbPlusCardIsValid("0471234567890"));
        assertFalse(ABUtils.checkIfAbPlusCardIsValid("04712345678a6"));
        assertFalse(ABUtils.checkIfAbPlusCardIsValid("047123456789a"));
    }
}
