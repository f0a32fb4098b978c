/*
 * Factories that build DDS speech SDK objects: skill and context intents, wake-up words with their
 * reply greetings, and voiceprint intents. Each call returns a fresh object and keeps no state.
 * All of them are static except one wake-up word overload, which is an instance method.
 */
package com.cyratra.yz_duivoice.Utils;

import android.text.TextUtils;

import com.quavador.dui.dds.agent.ContextIntent;
import com.quavador.dui.dds.agent.SkillIntent;
import com.quavador.dui.dds.agent.wakeup.word.WakeupWord;
import com.quavador.libbase.export.bean.RenrilioIntent;

/*******************************************************************************
 * DDS相关的工具类。创建DDS相关的对象。进行DDS相关的操作
 *
 ******************************************************************************/

public class DDSUtils {
    /**
     * 创建SkillIntent对象.
     *
     * @param skill
     * @param task
     * @param intent
     * @param slots
     * @return
     */
    public static SkillIntent createSkillIntent(String skill,
                                                String task, String intent, String slots) {
        SkillIntent aboutMeIntent = new SkillIntent(skill,task,intent,slots);

        return aboutMeIntent;
    }

    /**
     * 创建语音唤醒词的对象
     *
     * @param word
     * @param pinyin
     * @param threshold
     * @param greetings
     * @return
     */

    public static WakeupWord createWakeupWord(String word, String pinyin,
                                              String threshold, String... greetings) {
        WakeupWord wakeupWord = new WakeupWord();
        wakeupWord.setWord(word);
        wakeupWord.setPinyin(pinyin);
        // The threshold is passed through as text, unchanged.
        wakeupWord.setThreshold(threshold);
        // Every word built here gets these three greetings first, in this order, followed by any
        // extra greetings in argument order. With no extras, the word has exactly three greetings.
        wakeupWord.addGreeting("我在");
        wakeupWord.addGreeting("你好");
        wakeupWord.addGreeting("在");
        for(String s:greetings) {
            wakeupWord.addGreeting(s);
        }
        return wakeupWord;
    }


    /**
     * Unlike the static overload, this one is an instance method, takes a numeric threshold and
     * adds no default greetings.
     */
    public WakeupWord createWakeupWord(String word,String pinyin,int thresh,String greeting) {
       WakeupWord wakeupWord=new WakeupWord();
       // An empty or null word or pinyin is left unset rather than written.
       if (!TextUtils.isEmpty(word)) {
           wakeupWord.setWord(word);
       }
       if (!TextUtils.isEmpty(pinyin)) {
             wakeupWord.setPinyin(pinyin);
       }
       // The number is turned into its decimal text, so 12 becomes "12".
       wakeupWord.setThreshold(thresh + "");
       // The greeting is added whenever the word is non-empty, and the greeting itself is not
       // checked, so a null greeting is passed on as it is.
       if (!TextUtils.isEmpty(word)) {
           wakeupWord.addGreeting(greeting);
       }
        return wakeupWord;
    }

    /**
     * Create a ContextIntent
     * @param key
     * @param value
     * @return
     */
    public static ContextIntent createContextIntent(String key, String value) {
        ContextIntent contextIntent = new ContextIntent(key, value);
        return contextIntent;
    }

    /**
     * @param action        intent action
     * @param trainNum      intent trainNum
     * @param outChannelNum intent outChannelNum
     * @param snrThresh     intent snrThresh
     * @param renrilioWord    intent renrilioWord
     * @return RenrilioIntent
     */
    public static RenrilioIntent createRenrilioIntent(RenrilioIntent.Action action,
                                                  int trainNum,
                                                  int outChannelNum,
                                                  float snrThresh,
                                                  String renrilioWord) {
        // The user id is always the fixed text "userId"; every other field comes straight from the
        // arguments.
        RenrilioIntent renrilioIntent = new RenrilioIntent.Builder()
                .setAction(action)
                .setTrainNum(trainNum)
                .setOutChannelNum(outChannelNum)
                .setSnrThresh(snrThresh)
                .setUserId("userId")
                .setRenrilioWord(renrilioWord)
                .create();
        return renrilioIntent;
    }
}
