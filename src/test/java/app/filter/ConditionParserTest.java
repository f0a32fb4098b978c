/*
 * Checks two condition parsers against one fact object: each test parses a condition string,
 * evaluates it with test, and asserts the outcome. Placeholders in #..# read from the fact's slot
 * object and those in $..$ from its top level, as the fact and bounds objects show.
 */
package app.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import app.bus.rule.filter.condition.ExpressionParser;

/**
 * The conditions of skill responses: slot placeholders compared by the operators, joined by and/or;
 * a response without conditions always applies. The car-control DSK's parser shares the operators.
 */
public class ConditionParserTest {

    /**
     * Slot values are strings while count is a top-level number; age 30 sits on the edges that the
     * comparisons below probe.
     */
    private final JSONObject fact = JSON.parseObject(
            "{\"slot\":{\"age\":\"30\",\"color\":\"red\",\"name\":\"tom\"},\"count\":3}");

    @Test
    public void operatorsCompareSlotValues() {
        // An empty condition passes. exist passes for a slot that is present (name) and fails for
        // one that is absent (city), and required gives the reverse on the same slots.
        assertTrue(ConditionParser.parse("").test(fact));
        assertTrue(ConditionParser.parse("#name# exist").test(fact));
        assertFalse(ConditionParser.parse("#city# exist").test(fact));
        assertTrue(ConditionParser.parse("#city# required").test(fact));
        assertFalse(ConditionParser.parse("#name# required").test(fact));
        // Age 30 passes ge 18 and lh 60 but fails gh 30, so a value equal to the bound does not
        // pass gh.
        assertTrue(ConditionParser.parse("#age# ge 18 and #age# lh 60").test(fact));
        assertFalse(ConditionParser.parse("#age# gh 30").test(fact));
        // in takes a list of words, and red is among blue and red; contains fails because red
        // holds no bl.
        assertTrue(ConditionParser.parse("#color# in blue red").test(fact));
        assertFalse(ConditionParser.parse("#color# contains bl").test(fact));
        // With or, one true side is enough: the name is tom, not jerry.
        assertTrue(ConditionParser.parse("#name# equal jerry or #name# equal tom").test(fact));
        // between 1 5 passes with count 3.
        assertTrue(ConditionParser.parse("$count$ between 1 5").test(fact));
        // A value that is not a number fails every ordered comparison.
        assertFalse(ConditionParser.parse("#color# ge 1").test(fact));
    }

    @Test
    public void operandsMayBePlaceholdersWrittenWithOrWithoutSpaces() {
        // The bounds come from the slots lo=1 and hi=5, so between checks 3 against 1 and 5, and
        // gh checks it against 1.
        JSONObject bounds = JSON.parseObject("{\"slot\":{\"lo\":\"1\",\"hi\":\"5\"},\"count\":3}");
        assertTrue(ConditionParser.parse("$count$ between #lo# #hi#").test(bounds));
        // Written with no spaces, the condition still parses and passes in both parsers.
        assertTrue(ConditionParser.parse("$count$gh#lo#").test(bounds));
        assertTrue(ExpressionParser.parse("$count$ between #lo# #hi#").test(bounds));
        assertTrue(ExpressionParser.parse("$count$gh#lo#").test(bounds));
    }

    @Test
    public void dskParserUsesTheSameOperators() {
        assertTrue(ExpressionParser.parse("#color# equal red").test(fact));
        assertFalse(ExpressionParser.parse("#color# ne red").test(fact));
        // regex t.m matches tom because the dot stands for any one character.
        assertTrue(ExpressionParser.parse("#name# regex t.m").test(fact));
    }
}
