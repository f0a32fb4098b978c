package engine.placeholder;

/**
 * 空的占位类。
 */
public final class EmptyPlaceholder {
}
