/*
 * Serializable phrase list with a name (default "common"), a boost weight (default 1) and a list
 * of words; addWord filters each word as it arrives, and isValid checks the whole list before use.
 */
package com.quavador.dui.dds.agent;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhraseList implements Serializable {
    public static final long serialVersionUID = 1L;

    public String name = "common";
    public List<String> words;
    public int boost = 1;

    public void addWord(String word) {
        if (words == null) {
            words = new ArrayList<>();
        }
        // The list is created before the length check, so even a rejected word leaves an empty
        // non-null list; "ab" is kept, while "a" and an eleven-character word are dropped.
        if (word == null || word.length() < 2 || word.length() > 10) {
            return;
        }
        words.add(word);
    }

    public int getBoost() {
        return boost;
    }

    public String getName() {
        return name;
    }

    public List<String> getWords() {
        return words;
    }

    public boolean isValid() {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        // Words assigned through setWords skip addWord's filter, so this check repeats the 2-to-10
        // length rule for each word; it also requires 1 to 1000 entries and a non-empty name.
        if (words == null || words.size() == 0 || words.size() > 1000) {
            return false;
        }
        for (String word : words) {
            if (word == null || word.length() > 10 || word.length() < 2) {
                return false;
            }
        }
        return true;
    }

    /**
     * 设置词汇表的boost权重
     */
    public void setBoost(int boost) {
        this.boost = boost;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWords(List<String> words) {
        this.words = words;
    }
}
