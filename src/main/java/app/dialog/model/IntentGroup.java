/*
 * Holds reply options. An IntentGroup is a slot number plus a list of candidates, each carrying
 * SSML or plain text and a weight. Groups come from config either as plain strings or as objects
 * with "slot" and "content", and toJson writes them back in that object shape. Candidates are
 * ordered by weight, highest first.
 */
package app.dialog.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IntentGroup {
    public int slot;
    public List<Candidate> candidates;

    public IntentGroup() {
    }

    public List<Candidate> getCandidates() {
        return candidates;
    }

    public int getSlot() {
        return slot;
    }

    /**
     * Writes each candidate's ssml and text into a "content" array beside the slot. Candidates
     * must be set first, since the loop iterates them directly.
     */
    public JSONObject toJson() {
        JSONArray arr = new JSONArray();
        for (Candidate candidate : candidates) {
            arr.add(new JSONObject()
                    .fluentPut("ssml", candidate.getSsml())
                    .fluentPut("text", candidate.getText()));
        }
        return new JSONObject()
                .fluentPut("slot", slot)
                .fluentPut("content", arr);
    }

    /**
     * Creates one plain-text candidate whose weight is taken from the slot, which is 0 here.
     */
    public IntentGroup(String content) {
        this.slot = 0;
        candidates = new ArrayList<>();
        candidates.add(new Candidate(content, null, slot));
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public void setCandidates(List<Candidate> candidates) {
        this.candidates = candidates;
    }

    /**
     * Arrays.asList gives a fixed-size list of one candidate, so adding to it later throws
     * UnsupportedOperationException. fromText decides whether the string counts as SSML.
     */
    public static IntentGroup ofText(String text) {
        IntentGroup message = new IntentGroup();
        message.setSlot(0);
        message.setCandidates(Arrays.asList(Candidate.fromText(text)));
        return message;
    }

    /**
     * error handler response config
     */
    public static IntentGroup fromJson(JSONObject error) {
        IntentGroup message = new IntentGroup();
        if (error.containsKey("slot")) {
            message.setSlot(error.getInteger("slot"));
        }
        if (error.containsKey("content")) {
            message.setCandidates(Candidate.listFromJson(error.getJSONArray("content")));
        }
        return message;
    }

    /**
     * Returns null for a null or empty array. String items become single-candidate groups through
     * ofText; any other item is parsed as an object group.
     */
    public static List<IntentGroup> listFromJson(JSONArray arr) {
        if (arr == null || arr.size() == 0) {
            return null;
        }
        List<IntentGroup> responses = new ArrayList<>();
        for (int i = 0; i < arr.size(); i++) {
            // supported string && object array
            Object item = arr.get(i);
            if (item instanceof String) {
                responses.add(IntentGroup.ofText(item.toString()));
            } else {
                responses.add(fromJson(arr.getJSONObject(i)));
            }
        }
        return responses;
    }

    public static class Candidate implements Comparable<Candidate> {
        public String ssml;
        public String text;
        public int weight;

        public Candidate() {
        }

        public void setSsml(String ssml) {
            this.ssml = ssml;
        }

        public void setText(String text) {
            this.text = text;
        }

        public Candidate(String text, String ssml, int slot) {
            this.ssml = ssml;
            this.text = text;
            this.weight = slot;
        }

        public String getSsml() {
            return ssml;
        }

        public String getText() {
            return text;
        }

        public int getWeight() {
            return weight;
        }

        @Override
        public int compareTo(Candidate o) {
            // 权重
            return Integer.compare(o.getWeight(), this.getWeight());
        }

        /**
         * A string that starts with "<" and ends with ">" becomes SSML and leaves text null.
         * Anything else becomes plain text with ssml null, and the weight stays 0 in both cases.
         */
        public static Candidate fromText(String content) {
            Candidate candidate = new Candidate();
            if (content.startsWith("<") && content.endsWith(">")) {
                candidate.setSsml(content);
            } else {
                candidate.setText(content);
            }
            return candidate;
        }

        public static Candidate fromJson(JSONObject content) {
            Candidate candidate = new Candidate();
            if (content.containsKey("ssml")) {
                candidate.setSsml(content.getString("ssml"));
            }
            if (content.containsKey("text")) {
                candidate.setText(content.getString("text"));
            }
            return candidate;
        }

        /**
         * Plain strings become text candidates without the SSML check that fromText does. Objects
         * are parsed by fromJson, and items of any other type are skipped. Returns null for a null
         * or empty array.
         */
        public static List<Candidate> listFromJson(JSONArray arr) {
            if (arr == null || arr.size() == 0) {
                return null;
            }
            List<Candidate> responses = new ArrayList<>();
            for (int i = 0; i < arr.size(); i++) {
                Object item = arr.get(i);
                if (item instanceof String) {
                    responses.add(new Candidate((String) item, null, 0));
                } else if (item instanceof JSONObject) {
                    responses.add(Candidate.fromJson((JSONObject) item));
                }
            }
            return responses;
        }
    }
}
