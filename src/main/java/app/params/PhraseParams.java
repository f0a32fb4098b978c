/*
 * Plain holder for a named list of words with an integer boost. toString prints all three, using
 * Arrays.toString so the words appear element by element.
 */
package app.params;

import java.util.Arrays;

public class PhraseParams {
    public String name;
    public String[] words;
    /**
     * Stays 0 until setBoost is called.
     */
    public int boost;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String[] getWords() {
        return words;
    }

    @Override
    public String toString() {
        return "PhraseParams{" +
                "name='" + name + '\'' +
                ", words=" + Arrays.toString(words) +
                ", boost=" + boost +
                '}';
    }

    public void setWords(String[] words) {
        // Keeps the caller's array reference rather than a copy, so later changes to that array
        // show up through getWords.
        this.words = words;
    }

    public int getBoost() {
        return boost;
    }

    public void setBoost(int boost) {
        this.boost = boost;
    }

}
