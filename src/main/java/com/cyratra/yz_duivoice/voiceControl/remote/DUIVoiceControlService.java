/*
 * Exposes a bound-service binder that lets other apps drive the voice dialog engine, forward
 * messages to a second service, and read or change voice settings. Each call on the returned stub
 * delegates to one of three singletons captured in onCreate: the dialog engine control, the DLA
 * service control, and a preferences helper. Most calls that touch the engine first check
 * isInitSDK and silently do nothing when it is false, while the setters and getters share
 * preference keys such as VOICE_STUTE, VOICE_NAME, DDS_VERSION and SET_DDS_DUPLEX_MODE. The string
 * constants act as command keys that select a branch in getDDSString, getBoolean and setDDSString,
 * and two setDDSString branches end the process with System.exit.
 */
package com.cyratra.yz_duivoice.voiceControl.remote;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.quavador.dui.dds.agent.Agent;
import com.quavador.dui.dds.agent.VocabIntent;
import com.quavador.dui.dds.agent.wakeup.word.WakeupWord;
import com.quavador.dui.dsk.duiwidget.DuiWidget;
import com.quavador.dui.dsk.duiwidget.ListWidget;
import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyratra.DLA.DLAServiceControl;
import com.cyratra.yz_duivoice.DUIVoiceControl;
import com.cyratra.yz_duivoice.Utils.DDSUtils;
import com.cyratra.yz_duivoice.Utils.SPUtils;
import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;
import com.cyratra.yz_duivoice.voiceControl.DDSControl;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.message.YZMessageApiObserver;

import java.util.List;
import java.util.Map;

public class DUIVoiceControlService extends Service {

    private static final String TAG = DUIVoiceControlService.class.getName();
    /**
     * Engine control singleton, assigned in init; Android calls onCreate before onBind, so every
     * binder method sees it set.
     */
    private DDSControl ddsControl;

    /**
     * Callers pass these values as the key argument of getDDSString, getBoolean or setDDSString; a
     * key that matches no case is ignored and the getter returns its default.
     */
    public static final String SHOW_VOICE_DEFAULT_UI = "show_default_ui";
    public static final String HIDE_VOICE_DEFAULT_UI = "hide_default_ui";
    public static final String VOICE_NEARBY_START = "VOICE_NEARBY_START";

    public static final String SET_DDS_INIT = "SET_DDS_INIT";
    public static final String DDS_CONTROL_SEND_TEXT = "DDS_CONTROL_SEND_TEXT";
    public static final String SET_DDS_DUPLEX_MODE = "SET_DDS_DUPLEX_MODE";
    public static final String FULL_DUPLEX = "FULL_DUPLEX";
    public static final String GET_DDS_VERSION = "DDS_VERSION";
    public static final String GET_DDS_DUPLEX_MODE = "GET_DDS_DUPLEX_MODE";
    public static final String GET_DDS_WAKE_STATUS = "GET_DDS_WAKE_STATUS";
    public static final String SET_IS_PLAY = "SET_IS_PLAY";
    public static final String DDS_CONTROL_VOICE_STATE_TRUE = "DDS_CONTROL_VOICE_STATE_TRUE";
    public static final String DDS_CONTROL_VOICE_STATE_FALSE = "DDS_CONTROL_VOICE_STATE_FALSE";

    public static final String HALF_DUPLEX = "HALF_DUPLEX";

    public static final String GET_VOICE_SPEED_VALUE = "GET_VOICE_SPEED_VALUE";

    public static final String GET_VOICE_DDS_VERSION = "GET_VOICE_DDS_VERSION";

    public static final String DDS_CONTROL_APP_CLEAR = "DDS_CONTROL_APP_CLEAR";
    public static final String GET_VOICE_VERSION = "GET_VOICE_VERSION";

    public static final String VOICE_SET_SPEED = "VOICE_SET_SPEED";

    /**
     * Cached preferences helper; setWakeUp fetches the same singleton again through
     * SPUtils.getInstance instead of using this field.
     */
    private SPUtils spUtils;
    private DLAServiceControl dlaServiceControl;


    public DUIVoiceControlService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    /**
     * Only looks up singletons; nothing here starts the engine, so isInitSDK may still be false
     * when the first binder call arrives.
     */
    private void init() {
        ddsControl = DDSControl.getDDSControl();
        dlaServiceControl = DLAServiceControl.getInstance();
        spUtils = SPUtils.getInstance(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new stub is built on every bind, but all of them share this service's fields and
        // therefore the same engine and preference state.
        return new DUIVoiceControl.Stub() {
            @Override
            public void speak(String speakStr, String ttsId) throws RemoteException {
                Log.d(TAG, "speak: speakStr = " + speakStr + "   ttsId = " + ttsId);
                // Unlike most methods here it does not check isInitSDK, so the call goes straight
                // to the engine control whatever its state.
                ddsControl.remoteSpeak(speakStr,
                        3,
                        ttsId,
                        1);
            }

            @Override
            public void feedbackNativeMusicApiResult(int count, String imageUrl, String linkUrl, String source, String resTag, String album, String title, String subTitle) throws RemoteException {
                // Builds a list widget for the music callback; count is always added, and each
                // text field is added only when non-empty, so the receiver must treat absent keys
                // as missing data.
                if (ddsControl.isInitSDK()) {
                    DuiWidget musicListWidget = new ListWidget();
                    musicListWidget.addExtra("count", count);
                    // A count of zero or less adds the extra relaxed=emotion; for example count 0
                    // with only a title gives the extras count=0, relaxed=emotion and title.
                    if (count <= 0) {
                        musicListWidget.addExtra("relaxed", "emotion");
                    }
                    if (!TextUtils.isEmpty(imageUrl)) {
                        musicListWidget.addExtra("imageUrl", imageUrl);
                    }
                    if (!TextUtils.isEmpty(linkUrl)) {
                        musicListWidget.addExtra("linkUrl", linkUrl);
                    }
                    if (!TextUtils.isEmpty(source)) {
                        musicListWidget.addExtra("source", source);
                    }
                    if (!TextUtils.isEmpty(resTag)) {
                        musicListWidget.addExtra("resTag", resTag);
                    }
                    if (!TextUtils.isEmpty(album)) {
                        musicListWidget.addExtra("album", album);
                    }
                    if (!TextUtils.isEmpty(title)) {
                        musicListWidget.addExtra("title", title);
                    }
                    if (!TextUtils.isEmpty(subTitle)) {
                        musicListWidget.addExtra("subTitle", subTitle);
                    }

                    // The result always goes back under the fixed music callback tag, whatever
                    // request prompted it.
                    ddsControl.feedbackNativeApiResult("music.migu", musicListWidget);
                }
            }

            @Override
            public void setWakeUp(boolean isOpenVoice, boolean isSaveVoiceState) throws RemoteException {
                Log.d(TAG, "setWakeUp: isOpenVoice = " + isOpenVoice);
                // Nothing runs, and nothing is saved, while the engine is not initialised.
                if (ddsControl.isInitSDK()) {
                    // Cases: open and save enables wakeup; open without save follows the stored
                    // VOICE_STUTE flag, which defaults to false here; not open always disables.
                    if (isOpenVoice) {
                        if (isSaveVoiceState) {
                            ddsControl.enableWakeup();
                        } else {
                            if (SPUtils.getInstance(DUIVoiceControlService.this).get("VOICE_STUTE", false)) {
                                ddsControl.enableWakeup();
                            } else {
                                ddsControl.disableWakeup();
                            }
                        }
                    } else {
                        ddsControl.disableWakeup();
                    }
                    // Only the save flag persists the requested state; a temporary switch leaves
                    // the stored preference as it was.
                    if (isSaveVoiceState) {
                        SPUtils.getInstance(DUIVoiceControlService.this).put("VOICE_STUTE", isOpenVoice);
                    }
                }
            }

            @Override
            public void addMainWakeupWord(String word, String pinyin, String threshold, String greetings) throws RemoteException {
                Log.d(TAG, "addMainWakeupWord: word = " + word + "  pinyin = " + pinyin + "   threshold = " + threshold + "   greetings = " + greetings);
                // Word, threshold and greetings must be non-empty; the pinyin argument need not
                // be, because it is replaced below.
                if (!TextUtils.isEmpty(word)
                        && !TextUtils.isEmpty(threshold)
                        && !TextUtils.isEmpty(greetings)) {
                    // checkname rejects any word containing a character outside the accepted
                    // ideograph range, so a word with latin letters or digits is dropped before
                    // anything is stored.
                    if (checkname(word)) {
                        // These preferences are written before the pinyin conversion and the init
                        // check, so they persist even when the engine never receives the word.
                        spUtils.put("VOICE_NAME", word);
                        spUtils.put("VOICE_THRESHOLD", threshold);
                        spUtils.put("VOICE_GREETINGS", greetings);
                    } else {
                        return;
                    }
                    try {
                        // Replaces the caller's pinyin with one derived from the word: toneless
                        // syllables separated by single spaces, so a two-character word yields two
                        // syllables with one space between.
                        pinyin = PinyinHelper.convertToPinyinString(word, " ", PinyinFormat.WITHOUT_TONE);
                    } catch (PinyinException e) {
                        e.printStackTrace();
                        return;
                    }

                    Log.d(TAG, "addMainWakeupWord: init = " + ddsControl.isInitSDK());
                    if (ddsControl.isInitSDK()) {
                        // Every current main wake word is removed first, so the added word becomes
                        // the only main wake word.
                        List<WakeupWord> mainWakeupWords = DDSControl.getDDSControl().getMainWakeupWords();
                        if (mainWakeupWords != null) {
                            if (mainWakeupWords.size() > 0) {
                                for (WakeupWord wakeupWord : mainWakeupWords) {
                                    ddsControl.removeMainWakeupWord(wakeupWord);
                                }
                            }
                        }
                        // Greetings are wrapped as a one-element array, giving the word exactly
                        // one greeting.
                        WakeupWord wakeupWord = DDSUtils.createWakeupWord(word, pinyin, threshold, new String[]{greetings});

                        Log.d(TAG, "addMainWakeupWord: word = " + word + "   pinyin = " + pinyin + "   threshold = " + threshold + "    greetings = " + greetings);
                        ddsControl.addMainWakeupWord(wakeupWord);
                    }
                }
            }

            @Override
            public String getMainWakeupWord() throws RemoteException {
                // Returns null when the engine is not initialised or when it reports no main wake
                // words.
                if (ddsControl.isInitSDK()) {
                    List<WakeupWord> mainWakeupWords = DDSControl.getDDSControl().getMainWakeupWords();
                    if (mainWakeupWords != null && mainWakeupWords.size() > 0) {
                        Log.d(TAG, "getMainWakeupWord: " + mainWakeupWords.get(0).toString());
                    }
                    if (mainWakeupWords != null) {
                        if (mainWakeupWords.size() > 0) {

                            // Looks for the name saved by addMainWakeupWord, falling back to the
                            // default literal when none was saved.
                            String name = spUtils.get("VOICE_NAME", "你好小右");

                            for (WakeupWord wakeupWord : mainWakeupWords) {
                                if (wakeupWord.getName().equals(name)) {
                                    return name;
                                }
                            }

                            // When the saved name is not present, the choice depends on the list
                            // size: with one word, that word is returned.
                            if (mainWakeupWords.size() == 1) {
                                return mainWakeupWords.get(0).getName();
                            } else if (mainWakeupWords.size() == 2) {
                                // With two words, the default literal wins if either entry is that
                                // word; otherwise the first entry that is neither of the two
                                // literal words is returned.
                                if (mainWakeupWords.get(0).getName().equals("你好小右") || mainWakeupWords.get(1).getName().equals("你好小右")) {
                                    return "你好小右";
                                } else {
                                    for (WakeupWord wakeupWord : mainWakeupWords) {
                                        if (!wakeupWord.getName().equals("你好小右") && !wakeupWord.getName().equals("你好小乐")) {
                                            return wakeupWord.getName();
                                        }
                                    }
                                }
                            } else {
                                // With three or more words, the first entry that is neither
                                // literal word is returned; for example, with the two literal
                                // words plus "X", the result is "X".
                                for (WakeupWord wakeupWord : mainWakeupWords) {
                                    if (!wakeupWord.getName().equals("你好小右") && !wakeupWord.getName().equals("你好小乐")) {
                                        return wakeupWord.getName();
                                    }
                                }
                            }
                            // Reached when every entry is one of the two literal words, so the
                            // first entry is returned.
                            return mainWakeupWords.get(0).getName();
                        }
                    }
                }
                return null;
            }

            @Override
            public void removeMainWakeupWord(String word) throws RemoteException {
                // Removes every main wake word whose name equals the argument, so duplicates all
                // go; a null argument matches nothing because equals(null) is false.
                if (ddsControl.isInitSDK()) {
                    List<WakeupWord> mainWakeupWords = DDSControl.getDDSControl().getMainWakeupWords();
                    if (mainWakeupWords != null) {
                        if (mainWakeupWords.size() > 0) {
                            for (WakeupWord wakeupWord : mainWakeupWords) {
                                if (wakeupWord.getName().equals(word)) {
                                    ddsControl.removeMainWakeupWord(wakeupWord);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public boolean showDLAQRCode() throws RemoteException {
                // Reports only whether the DLA service is bound; no QR code is produced here.
                return dlaServiceControl.isBound();
            }

            @Override
            public void publishMsg(String type, int value) throws RemoteException {
                // Forwarded without an engine check, since the DLA service does not depend on the
                // voice engine.
                dlaServiceControl.publishMsg(type, value);
            }

            @Override
            public void publishMusicMsg(String type, String musicLink, String imgLink, String musicName, int duration, String album, String artist, String from) throws RemoteException {
                dlaServiceControl.publishMsg(type, musicLink, imgLink, musicName, duration, album, artist, from);
            }

            @Override
            public void nativeResult(String callBackTag, String jsonValues) throws RemoteException {
                Log.d(TAG, "nativeResult: type = " + callBackTag + "   value = " + jsonValues + "  initSDK = " + ddsControl.isInitSDK());
                if (ddsControl.isInitSDK()) {
                    // The JSON must be an object whose values are strings, for example
                    // {"a":"1","b":"2"}; each pair becomes one widget extra, sent back under
                    // callBackTag.
                    Map<String, String> params = new Gson().fromJson(jsonValues, new TypeToken<Map<String, String>>() {
                    }.getType());

                    Log.d(TAG, "nativeResult: value = " + jsonValues + "    result.size() = " + (params == null ? 0 : params.size()));
                    // A null or empty map sends no feedback at all, so the engine does not receive
                    // a reply for that tag.
                    if (params != null && params.size() > 0) {
                        DuiWidget widget = new ListWidget();
                        for (String key : params.keySet()) {
                            widget.addExtra(key, params.get(key));
                        }
                        Log.d(TAG, "nativeResult: widget = " + widget.toString());
                        ddsControl.feedbackNativeApiResult(callBackTag, widget);
                    }
                }
            }

            @Override
            public void updateVocabs(boolean isUpdate, String lexicon, String values) throws RemoteException {
                Log.d(TAG, "updateVocabs: lexiconName = " + lexicon + "    data = " + values + "   addOrDelete = " + isUpdate);
                if (ddsControl.isInitSDK()) {
                    // A non-empty value must be a JSON array of strings; an empty or null value
                    // clears the whole lexicon, whatever isUpdate says.
                    if (!TextUtils.isEmpty(values)) {
                        List<String> men = new Gson().fromJson(values, new TypeToken<List<String>>() {
                        }.getType());
                        Log.d(TAG, "updateVocabs: deviceNameList.size = " + (men == null ? 0 : men.size()));
                        if (men != null) {
                            // An empty array such as "[]" changes nothing; ["lamp","fan"] with
                            // isUpdate true inserts both entries, and with isUpdate false removes
                            // both.
                            if (men.size() > 0) {
                                VocabIntent vocabIntent = new VocabIntent();
                                vocabIntent.setName(lexicon);
                                if (isUpdate) {
                                    vocabIntent.setAction("ACTION_INSERT");
                                } else {
                                    vocabIntent.setAction("ACTION_REMOVE");
                                }
                                vocabIntent.setContents(men);
                                ddsControl.updateVocabs(vocabIntent);
                            }
                        }
                    } else {
                        VocabIntent vocabIntent = new VocabIntent();
                        vocabIntent.setName(lexicon);
                        vocabIntent.setAction("ACTION_CLEAR_ALL");
                        ddsControl.updateVocabs(vocabIntent);
                    }
                }
            }

            @Override
            public boolean setDDSVersion(String ddsVersion) throws RemoteException {
                Log.d(TAG, "setDDSVersion: version = " + ddsVersion);
                // On success the version is switched but not saved; the preference is written only
                // on the false path, even when the value is empty or null.
                if (ddsControl.isInitSDK()) {
                    if (!TextUtils.isEmpty(ddsVersion)) {
                        ddsControl.switchVersion(ddsVersion);
                        return true;
                    }
                }
                spUtils.put("DDS_VERSION", ddsVersion);
                return false;
            }

            @Override
            public String getDDSString(String value) throws RemoteException {
                String result = "";
                // A null value makes the string switch throw NullPointerException; an unknown key
                // returns the empty string.
                switch (value) {
                    case GET_DDS_VERSION:
                        result = ddsControl.getVersion();
                        break;
                    case GET_DDS_DUPLEX_MODE:
                        result = spUtils.get("SET_DDS_DUPLEX_MODE", "HALF_DUPLEX");
                        break;
                    case GET_VOICE_VERSION:
                        // If the package lookup fails, the exception is only printed and the empty
                        // string is returned.
                        try {
                            PackageManager pm = YZ_DUIVoiceApplication.getApplication().getPackageManager();
                            PackageInfo packInfo = pm.getPackageInfo(YZ_DUIVoiceApplication.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES);
                            String version = packInfo.versionName;
                            result = version;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case GET_VOICE_DDS_VERSION:
                        // Reads the value saved by setDDSVersion on its false path, defaulting to
                        // V2.
                        result = spUtils.get("DDS_VERSION", "V2");
                        break;
                    case GET_VOICE_SPEED_VALUE:
                        // The stored float is converted by string concatenation, so the default 1f
                        // is returned as "1.0".
                        result = "" + spUtils.get("VOICE_SPEED_VALUE", 1f);
                        break;
                }
                return result;
            }

            @Override
            public boolean getBoolean(String value) throws RemoteException {
                boolean result = false;
                // As in getDDSString, a null key throws NullPointerException and an unknown key
                // returns false.
                switch (value) {
                    case GET_DDS_WAKE_STATUS:
                        // Defaults to true when nothing is stored, while setWakeUp reads the same
                        // key with a default of false.
                        result = spUtils.get("VOICE_STUTE", true);
                        break;
                    // The show and hide keys are commands rather than queries: they change the
                    // application's UI flag and always return false.
                    case SHOW_VOICE_DEFAULT_UI:
                        YZ_DUIVoiceApplication.getApplication().setShowUIState(true);
                        break;
                    case HIDE_VOICE_DEFAULT_UI:
                        YZ_DUIVoiceApplication.getApplication().setShowUIState(false);
                        break;
                    case VOICE_NEARBY_START:
                        // Shares its key and default with the nearby-wakeup branch of
                        // setDDSString.
                        result = spUtils.get("VOICE_NEARBY_START", DDSControl.defNearlyState);
                        break;
                }
                return result;
            }

            @Override
            public void setDDSString(String key, String value) throws RemoteException {
                if (!TextUtils.isEmpty(key)) {
                    Log.d(TAG, "setDDSString: type = " + key + "    value = " + value);
                    switch (key) {
                        case SET_DDS_DUPLEX_MODE:
                            // The value is stored before it is checked, so any other string is
                            // saved even though the duplex mode stays unchanged.
                            spUtils.put("SET_DDS_DUPLEX_MODE", value);
                            if (value.equals(HALF_DUPLEX)) {
                                ddsControl.setDuplexMode(Agent.DuplexMode.HALF_DUPLEX);
                            } else if (value.equals(FULL_DUPLEX)) {
                                ddsControl.setDuplexMode(Agent.DuplexMode.FULL_DUPLEX);
                            }
                            break;
                        case SET_DDS_INIT:
                            if (!TextUtils.isEmpty(value)) {
                                Log.d(TAG, "setDDSString: 播放器传过来的SN = " + value);
                                // The previous serial is read before it is overwritten, because
                                // the exit decision depends on whether one existed.
                                String dui_sn = spUtils.get("DEVI CE_SN", "");
                                spUtils.put("DEVI CE_SN", value);
                                // first SN received before the SDK is up: restart the process
                                if (TextUtils.isEmpty(dui_sn)) {
                                    // Example: on the first call, with no stored serial and the
                                    // engine down, the new serial is saved and the process ends; a
                                    // later call only overwrites the stored serial.
                                    if (!DDSControl.getDDSControl().isInitSDK()) {
                                        System.exit(0);
                                    }
                                }
                            }
                            break;
                        case DDS_CONTROL_SEND_TEXT:
                            if (!TextUtils.isEmpty(value)) {
                                ddsControl.sendText(value);
                            }
                            break;
                        case DDS_CONTROL_APP_CLEAR:
                            // Erases this application's data, including every preference the other
                            // branches read.
                            ActivityManager am = (ActivityManager) YZ_DUIVoiceApplication.getApplication()
                                    .getSystemService(ACTIVITY_SERVICE);
                            am.clearApplicationUserData();
                            break;
                        case DDS_CONTROL_VOICE_STATE_TRUE:
                            // A non-empty value is passed to the engine's dialog start; an empty
                            // or null value starts the dialog without an argument, and the same
                            // applies to stop below.
                            if (!TextUtils.isEmpty(value)) {
                                ddsControl.startDialog(value);
                            } else {
                                ddsControl.startDialog();
                            }
                            break;
                        case DDS_CONTROL_VOICE_STATE_FALSE:
                            if (!TextUtils.isEmpty(value)) {
                                ddsControl.stopDialog(value);
                            } else {
                                ddsControl.stopDialog();
                            }
                            break;
                        case SET_IS_PLAY:
                            Log.d(TAG, "setDDSString: SET_IS_PLAY value = " + value);
                            // Only the exact string "true" sets the play state; anything else,
                            // including "TRUE" or null, sets it to false.
                            if (!TextUtils.isEmpty(value) && value.equals("true")) {
                                YZMessageApiObserver.getInstance().setPlayState(true);
                            } else {
                                YZMessageApiObserver.getInstance().setPlayState(false);
                            }
                            break;
                        case VOICE_NEARBY_START:
                            boolean nearlyState = spUtils.get(VOICE_NEARBY_START, DDSControl.defNearlyState);

                            Log.d(TAG, "setDDSString: 当前就近唤醒的状态为 = " + nearlyState + "   设置的就近唤醒的状态 = " + value);
                            // changing the nearby-wakeup state takes effect after a restart
                            if (nearlyState != value.equals("true")) {
                                // Storing the negation of the stored state equals storing the
                                // requested state; for example, stored false with value "true"
                                // stores true and exits, while a matching request does nothing.
                                spUtils.put(VOICE_NEARBY_START, !nearlyState);
                                System.exit(0);
                            }
                            break;
                        case VOICE_SET_SPEED:
                            try {
                                // The speed is applied but not saved to VOICE_SPEED_VALUE here; a
                                // non-numeric string is logged and ignored.
                                float speed = Float.parseFloat(value);
                                ddsControl.setSpeed(speed);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            }

            @Override
            public void voiceControl(int state, String value) throws RemoteException {
                Log.d(TAG, "voiceControl: type = " + state);
                // Only state 0 has an effect, stopping the dialog when the engine is up; the value
                // argument is not read.
                if (state == 0) {
                    if (ddsControl.isInitSDK()) {
                        ddsControl.stopDialog();
                    }
                }
            }
        };
    }

    // true only if every character lies in the CJK unified ideographs range
    public static boolean checkname(String str) {
        // Static, so it can be called without a service instance; an empty string passes because
        // the loop never runs.
        final char[] ch = str.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            int asc = ch[i];
            // The lower bound is inclusive and the upper bound exclusive; the first character
            // outside the range ends the check with false.
            if (0x4E00 <= asc && asc < 0x9FA5) {
                continue;
            } else {
                return false;
            }
        }
        return true;
    }
}
