/*
 * Chooses the WakeupJsonBuilder for a wakeup type, which fixes which WakeupWord fields go into the
 * engine JSON. Every call creates a new builder, and each builder reads its config flags when it
 * is made. The choice depends on the enum ordinal, not the constant name, so reordering or
 * inserting WakeupType constants changes which fields are sent. wakeupType must be non-null.
 */
package app.wakeup;

import com.quavador.dui.dds.agent.wakeup.word.WakeupType;

public class WakeupBuilderFactory {

    // 按 WakeupType 的序号决定需要输出的字段
    public static WakeupJsonBuilder createBuilder(String engineType, WakeupType wakeupType) {
        // Ordinals with no case, such as 3, 10 and 17, and any above 21, go to the default branch.
        switch (wakeupType.ordinal()) {
            case 0: {
                return WakeupWordJsonBuilder.create(engineType).withName().withPinyin().withThreshold().withGreeting();
            }
            case 1: {
                return WakeupWordJsonBuilder.create(engineType).withName();
            }
            case 2: {
                return WakeupWordJsonBuilder.create(engineType).withName().withPinyin().withThreshold().withGreeting();
            }
            // Only ordinal 4 uses SimpleWakeupJsonBuilder, which writes whatever fields are
            // present instead of requiring the chosen ones.
            case 4: {
                return SimpleWakeupJsonBuilder.create(engineType);
            }
            case 5: {
                // Ordinals 5 and 8 ask for the widest field set, so words of these types need a
                // non-empty name, pinyin and action, or toJson throws.
                return WakeupWordJsonBuilder.create(engineType).withName().withPinyin().withThreshold().withGreeting().withAction();
            }
            case 6: {
                return WakeupWordJsonBuilder.create(engineType).withName().withThreshold().withGreeting().withAction();
            }
            case 7: {
                return WakeupWordJsonBuilder.create(engineType).withName();
            }
            case 8: {
                return WakeupWordJsonBuilder.create(engineType).withName().withPinyin().withThreshold().withGreeting().withAction();
            }
            case 9: {
                return WakeupWordJsonBuilder.create(engineType).withName().withThreshold().withGreeting().withAction();
            }
            case 11: {
                return WakeupWordJsonBuilder.create(engineType).withName();
            }
            case 12: {
                return WakeupWordJsonBuilder.create(engineType).withName().withPinyin().withThreshold();
            }
            case 13: {
                return WakeupWordJsonBuilder.create(engineType).withName().withThreshold();
            }
            case 14: {
                return WakeupWordJsonBuilder.create(engineType).withName();
            }
            case 15: {
                return WakeupWordJsonBuilder.create(engineType).withName().withPinyin().withThreshold();
            }
            case 16: {
                return WakeupWordJsonBuilder.create(engineType).withName().withThreshold();
            }
            case 18: {
                return WakeupWordJsonBuilder.create(engineType).withName();
            }
            case 19: {
                return WakeupWordJsonBuilder.create(engineType).withName().withPinyin().withThreshold();
            }
            case 20: {
                return WakeupWordJsonBuilder.create(engineType).withName();
            }
            case 21: {
                return WakeupWordJsonBuilder.create(engineType).withName().withPinyin().withThreshold();
            }
            default: {
                // The default builder turns each word into {} and returns a null array.
                return EmptyWakeupJsonBuilder.empty();
            }

        }
    }
}
