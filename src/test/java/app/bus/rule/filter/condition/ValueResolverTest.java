/*
 * Checks ValueResolver.resolveValue against one fastjson message: "#code#" reads from the slot
 * object, a "$...$" path walks dotted keys with list indexes counted from 1, so list[2] is the
 * second element, and a plain string returns the message object itself.
 */
package app.bus.rule.filter.condition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

/** The rule filter reads its values from a message: slot keys, 1-based path indexes, the message itself. */
public class ValueResolverTest {

    private final JSONObject message = JSON.parseObject(
            "{\"slot\":{\"code\":\"open\"},\"list\":[{\"id\":\"a\"},{\"id\":\"b\"}],\"dev\":{\"name\":\"lamp\"}}");

    @Test
    public void resolvesSlotsPathsAndOneBasedIndexes() {
        assertEquals("open", ValueResolver.resolveValue(message, "#code#"));
        assertEquals("lamp", ValueResolver.resolveValue(message, "$dev.name$"));
        assertEquals("b", ValueResolver.resolveValue(message, "$list[2].id$"));
        assertEquals("a", ValueResolver.resolveValue(message, "$list[1].id$"));
        // assertSame requires the very instance passed in, not an equal copy.
        assertSame(message, ValueResolver.resolveValue(message, "plain"));
    }
}
