/*
 * Provides helpers for contact text: removing punctuation, looking up an operator label by a
 * number's first three characters, listing substrings, and passing vocabulary through an external
 * segmentation interceptor. A lazily created singleton parses the embedded prefix table into the
 * static operatorMap in its constructor, so getOperatorByPrefix relies on an instance having been
 * built first. reset clears both the map and the instance, so the next getInstance parses the
 * table again.
 */
package app.util2.contact;

import com.quavador.interceptor.DDSInterceptor;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import base.outline.common.util.StringUtils;

/**
 * description ： contact segment
 */
public class ContactSegmenter {
    public static final String TAG = "ContactUtil";
    /**
     * JSON text whose "operator" object maps three-digit prefixes to label strings; the
     * constructor keeps only that inner object.
     */
    public static final String operatorJson = "{\n" +
            "    \"operator\":{\n" +
            "        \"130\":\"联通\",\n" +
            "        \"131\":\"联通\",\n" +
            "        \"132\":\"联通\",\n" +
            "        \"133\":\"电信\",\n" +
            "        \"134\":\"移动\",\n" +
            "        \"135\":\"移动\",\n" +
            "        \"136\":\"移动\",\n" +
            "        \"137\":\"移动\",\n" +
            "        \"138\":\"移动\",\n" +
            "        \"139\":\"移动\",\n" +
            "        \"145\":\"联通\",\n" +
            "        \"147\":\"移动\",\n" +
            "        \"149\":\"电信\",\n" +
            "        \"150\":\"移动\",\n" +
            "        \"151\":\"移动\",\n" +
            "        \"152\":\"移动\",\n" +
            "        \"153\":\"电信\",\n" +
            "        \"155\":\"联通\",\n" +
            "        \"156\":\"联通\",\n" +
            "        \"157\":\"移动\",\n" +
            "        \"158\":\"移动\",\n" +
            "        \"159\":\"移动\",\n" +
            "        \"170\":\"虚拟\",\n" +
            "        \"171\":\"联通\",\n" +
            "        \"173\":\"电信\",\n" +
            "        \"175\":\"联通\",\n" +
            "        \"176\":\"联通\",\n" +
            "        \"177\":\"电信\",\n" +
            "        \"178\":\"移动\",\n" +
            "        \"180\":\"电信\",\n" +
            "        \"181\":\"电信\",\n" +
            "        \"182\":\"移动\",\n" +
            "        \"183\":\"移动\",\n" +
            "        \"184\":\"移动\",\n" +
            "        \"185\":\"联通\",\n" +
            "        \"186\":\"联通\",\n" +
            "        \"187\":\"移动\",\n" +
            "        \"188\":\"移动\",\n" +
            "        \"189\":\"电信\"\n" +
            "    }\n" +
            "}";
    public static volatile ContactSegmenter instance;
    public static JSONObject operatorMap;

    /**
     * 双重互斥锁，懒加载
     */
    public static ContactSegmenter getInstance() {
        // The volatile field lets the unlocked first check see a fully built instance, and the
        // second check inside the lock stops two threads from both constructing one.
        if (instance == null) {
            synchronized (ContactSegmenter.class) {
                if (instance == null) {
                    instance = new ContactSegmenter();
                }
            }
        }
        return instance;

    }

    public ContactSegmenter() {
        try {
            JSONObject jsonObject = new JSONObject(operatorJson);
            // optJSONObject yields null when the key is absent, and a parse failure is only
            // printed, leaving operatorMap unchanged.
            operatorMap = jsonObject.optJSONObject("operator");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reset() {
        operatorMap = null;
        instance = null;
    }

    public String stripPunctuation(String num) {
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(num);
        // Every character in the class above is deleted, then leading and trailing whitespace is
        // trimmed; letters, digits and any other characters are kept.
        return m.replaceAll("").trim();
    }

    public String getOperatorByPrefix(String num) {
        // Input shorter than three characters makes substring throw; a prefix missing from the
        // table gives the empty string from optString.
        String seg = num.substring(0, 3);
        return operatorMap.optString(seg);
    }

    public List<String> getSubstrings(String text, String name) {
        List<String> subStrings = new LinkedList<>();
        int index = 0;
        // Collects every contiguous substring of two or more characters, ordered by start
        // position; for "abc" the loops add "ab", "abc", then "bc", and single characters are
        // never added.
        while (index < text.length()) {
            index = index + 1;
            int t = index;
            while (t < text.length()) {
                t = t + 1;
                subStrings.add(text.substring(index - 1, t));
            }
        }
        return subStrings;
    }

    public JSONArray applySegRules(JSONArray vocabs, String lexicon) {
        JSONObject input = StringUtils.of("vocabs", vocabs, "fromType", lexicon);
        Object obj = DDSInterceptor.getInstance().doInterceptor("ContactSegRulesInterceptor", input);
        // A null result from the interceptor stays null; any other result is cast to JSONArray and
        // throws ClassCastException if it is not one.
        return obj != null ? (JSONArray) obj : null;
    }
}
