/*
 * Checks that strings are sequences of two to eight listed pinyin syllables, split on single
 * spaces and looked up in a shared PinyinSet, but only while AssetResources.pinyinCheckEnabled is
 * set. validate throws IllegalPinyinException at the first bad item. isValid reports a boolean
 * instead of throwing and handles all-Chinese strings separately.
 */
package app.recorder;

import android.text.TextUtils;

import app.core.AssetResources;

import com.quavador.common.Log;
import com.quavador.export.exception.IllegalPinyinException;

import java.util.Set;
import java.util.regex.Pattern;

public class PinyinValidator {
    public static final String TAG = "return";
    /**
     * Used with matches(), so the whole string must fall in this range: "ni你" does not match.
     */
    public static final Pattern CHINESE_PATTERN = Pattern.compile("[\u4e00-\u9fa5]+");
    public static Set<String> PINYIN_SET = new PinyinSet();

    public static void validate(String[] items) {
        // checks only run when pinyin checking is switched on
        if (!AssetResources.pinyinCheckEnabled)
            return;
        String[] allItems = items;
        int itemCount = items.length;
        for (int i = 0; i < itemCount; ++i) {
            String item = allItems[i];
            if (TextUtils.isEmpty(item))
                throw new IllegalPinyinException();
            // Splitting on one space turns "ni  hao" into three tokens, one of them empty, and the
            // empty token fails the lookup. "ni hao" gives two listed tokens and passes.
            String[] pinyins = item.split(" ");
            // Only 2 to 8 tokens are accepted, so a lone "ni" or nine syllables are refused.
            if (pinyins.length >= 9 || pinyins.length <= 1) {
                Log.e(TAG, item + " length out of range, pinyin length limit is 2-8");
                throw new IllegalPinyinException();
            }
            String[] parts = pinyins;
            int partCount = pinyins.length;
            for (int j = 0; j < partCount; ++j) {
                String py = parts[j];
                if (!PINYIN_SET.contains(py)) {
                    Log.e(TAG, item + " contains illegal item " + py);
                    throw new IllegalPinyinException();
                }
            }
        }
    }

    // Returns true when the item is Chinese text, empty, or not a valid pinyin sequence.
    public static boolean isValid(String item) {
        if (!AssetResources.pinyinCheckEnabled)
            return false;
        if (CHINESE_PATTERN.matcher(item).matches())
            return true;
        // An empty string fails the pattern's + quantifier and is caught here instead.
        if (TextUtils.isEmpty(item))
            return true;
        String[] pinyins = item.split(" ");
        if (pinyins.length >= 9 || pinyins.length <= 1) {
            Log.e(TAG, item + " length out of range, pinyin length limit is 2-8");
            return true;
        }
        String[] parts = pinyins;
        int partCount = pinyins.length;
        for (int i = 0; i < partCount; ++i) {
            String py = parts[i];
            if (!PINYIN_SET.contains(py)) {
                Log.e(TAG, item + " contains illegal item " + py);
                return true;
            }
        }
        return false;
    }
}
