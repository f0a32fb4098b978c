/*
 * Splits mixed Chinese and ASCII text into tokens, builds comma-joined suffix phrases from those
 * tokens, removes a whitespace character that follows a character in U+4E00–U+9FA5, and spells
 * ASCII digits as Chinese numerals. tokenize first trims the input and runs removeChineseSpaces.
 * It then sorts each char with isChinese or the alphanumeric pattern. buildSuffixPhrases depends
 * on that token list and on isAlphanumeric to decide where spaces go back in. normalizeJsonSpacing
 * applies the same whitespace rule to a whole serialized JSONObject, and no method keeps state.
 */
package app.util2;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.StringUtils;

/**
 * 文本处理工具类
 */
public class TextUtil {

  /**
   * 移除JSON中中文之后的不必要空格
   */
  public static JSONObject normalizeJsonSpacing(JSONObject json) {
    // Works on the serialized text, so the rule also reaches whitespace inside keys and string
    // values; the result is a new object, or null if the cleaned text fails to parse.
    String rawText = json.toString();

    // Removes one whitespace char only when a Chinese character precedes it and a Chinese
    // character, letter or digit follows it: "你 好" becomes "你好" and "中 a" becomes "中a", while "a
    // 中" stays as is because the lookbehind needs the Chinese side first.
    Pattern pattern = Pattern.compile(
        "(?<=[\\x{4e00}-\\x{9fa5}])\\s(?=[\\x{4e00}-\\x{9fa5}|a-z|A-Z|0-9])");
    Matcher matcher = pattern.matcher(rawText);

    String cleanedText = matcher.replaceAll("");

    JSONObject result = null;
    try {
      result = new JSONObject(cleanedText);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return result;
  }

  /**
   * 构建原文及其后缀短语，用逗号分割。
   */
  public static String buildSuffixPhrases(String input) {
    // Worked example: "打开 abc 灯" tokenizes to [打, 开, abc, 灯], the loop yields "开abc灯" and "abc灯",
    // and the result is "打开 abc 灯,开abc灯,abc灯".
    List<String> tokens = tokenize(input);
    int tokenCount = tokens.size();

    // Inputs of two or fewer tokens, the empty string included, come back unchanged with no
    // suffixes added.
    if (tokenCount <= 2) {
      return input;
    }

    List<String> phrases = new ArrayList<>();
    phrases.add(input);

    // Suffix i starts at token i + 1 and runs to the end; stopping before tokenCount - 2 keeps the
    // shortest suffix at two tokens.
    for (int i = 0; i < tokenCount - 2; i++) {
      int startIndex = i + 1;
      String phrase = "";
      boolean prevIsAlphaNumeric = false;

      for (int j = startIndex; j < tokenCount; j++) {
        String currentToken = tokens.get(j);
        boolean currentIsAlphaNumeric = isAlphanumeric(currentToken);

        // 相邻的字母数字片段之间保留空格
        if (prevIsAlphaNumeric && currentIsAlphaNumeric) {
          phrase = StringUtils.concat(phrase, " ", currentToken);
        } else {
          phrase = StringUtils.concat(phrase, currentToken);
        }
        // Remembering the previous token's kind rejoins two neighbouring alphanumeric tokens, such
        // as ab and 12, as "ab 12", while Chinese tokens join with no space.
        prevIsAlphaNumeric = currentIsAlphaNumeric;
      }
      phrases.add(phrase);
    }

    StringBuilder result = new StringBuilder();
    for (int i = 0; i < phrases.size(); i++) {
      String currentPhrase = phrases.get(i);
      if (i == 0) {
        result.append(currentPhrase);
      } else {
        result.append(",").append(currentPhrase);
      }
    }

    return result.toString();
  }

  /**
   * 判断是否全部是中文
   */
  public static boolean isChinese(String str) {
    // Needs at least one character, all in U+4E00–U+9FA5, so the empty string gives false;
    // tokenize calls it on one char at a time.
    return str.matches("^[\u4e00-\u9fa5]+$");
  }

  /**
   * 判断是否全部是字母或数字
   */
  public static boolean isAlphanumeric(String str) {
    // Only ASCII letters and digits pass, at least one of them; fullwidth or accented letters
    // fail.
    return str.matches("^[a-z0-9A-Z]+$");
  }

  /**
   * 移除中文之后的空格
   */
  public static String removeChineseSpaces(String rawText) {
    Pattern pattern = Pattern.compile(
        "(?<=[\\x{4e00}-\\x{9fa5}])\\s(?=[\\x{4e00}-\\x{9fa5}|a-z|A-Z|0-9])");
    Matcher matcher = pattern.matcher(rawText);
    return matcher.replaceAll("");
  }

  /**
   * 将文本拆分成列表，区分中文、英文和数字。
   */
  public static List<String> tokenize(String input) {
    // Any exception, such as a null input failing at trim, returns the tokens collected so far,
    // which for null is the empty list.
    List<String> result = new ArrayList<>();

    try {
      String trimmedInput = input.trim();
      String cleanedInput = removeChineseSpaces(trimmedInput);
      char[] chars = cleanedInput.toCharArray();
      String buffer = "";

      // Each Chinese character is its own token, runs of ASCII letters and digits collect in
      // buffer, and any other character, such as a space or punctuation, ends the current run.
      for (int i = 0; i < chars.length; i++) {
        String currentChar = String.valueOf(chars[i]);

        if (isChinese(currentChar)) {
          if (!TextUtils.isEmpty(buffer)) {
            result.add(buffer);
            buffer = "";
          }
          result.add(currentChar);
        } else {
          if (currentChar.matches("^[a-z0-9A-Z]+$")) {
            buffer = buffer + currentChar;
            // A run that reaches the last character is flushed here, because no later character
            // would end it.
            if (i == chars.length - 1) {
              result.add(buffer);
            }
          } else {
            if (!TextUtils.isEmpty(buffer)) {
              result.add(buffer);
            }
            buffer = "";
          }
        }
      }
    } catch (Exception e) {
      return result;
    }

    return result;
  }

  /**
   * 数字转换为中文
   */
  public static boolean digitsToChinese(String input, StringBuilder output) {
    boolean hasConverted = false;
    // The caller's builder is cleared first, so it must not hold anything worth keeping.
    output.setLength(0);

    for (int i = 0; i < input.length(); i++) {
      char c = input.charAt(i);

      // Example: "a10" writes "a一零" and returns true; text without digits is copied unchanged and
      // returns false.
      if (c >= '0' && c <= '9') {
        switch (c) {
          case '0':
            output.append("零");
            break;
          case '1':
            output.append("一");
            break;
          case '2':
            output.append("二");
            break;
          case '3':
            output.append("三");
            break;
          case '4':
            output.append("四");
            break;
          case '5':
            output.append("五");
            break;
          case '6':
            output.append("六");
            break;
          case '7':
            output.append("七");
            break;
          case '8':
            output.append("八");
            break;
          case '9':
            output.append("九");
            break;
        }
        hasConverted = true;
      } else {
        output.append(c);
      }
    }

    return hasConverted;
  }
}
