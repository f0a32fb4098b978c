/*
 * Contract for a wakeup engine covering lifecycle calls, word and volume settings, audio feed and
 * config queries; WakeupEngineWrapper implements it.
 */
package app.wakeup.callback;

import com.quavador.libcomm.bean.wakeup.WordBean;

import java.util.Collection;

public interface WakeupController {
	String getVersion();


	/**
	 * 获取唤醒参数
	 */
	String getNewConf();
	String getStartConf();
	void start();

	void prepare();

	void stop();

	void release();

	void setBlackWords(String[] blackword);

	void setWakeupWords(final Collection<WordBean> words);

	void setVolume(String params);

	void feed(byte[] audio);

	void setExtraConfig(String config);

	String getRenrilioInfo();
}
