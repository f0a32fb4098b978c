/*
 * Builds the speech grammar net bin from a vocabulary path and wakeup words when a
 * "grammar.generateStart" bus message arrives. The GramBuilder is created lazily: the first
 * startGenerate only constructs it, and the actual generate call follows when
 * GrammarBuildListener's onInit calls triggerGenerate. generateCount tracks builds still running.
 * When the last one finishes, the net bin name is saved as a local key and the engine is released,
 * so the next request builds a fresh one.
 */
package app.grammar;

import android.text.TextUtils;

import app.asr.gram.GramBuilder;
import app.bus2.Logger;
import app.costtime.LocalKeysConfig;
import app.costtime.LocalKeysStore;
import app.prefs.LogTags;

import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.libcomm.business.config.PlayerConfig;
import com.quavador.libcomm.business.topic.GrammarTopicUtil;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 功能描述:语法node
 * <p>
 */
public class GrammarNode extends BaseNode {
	public static final String TAG = LogTags.withGrammarTag("node");
	/**
	 * net bin 名字
	 */
	private String netBinName;
	/**
	 * vocabsPath and wakeups persist across requests; a request without one of these keys reuses
	 * the previous value.
	 */
	private String vocabsPath = null;
	private String wakeups = null;
	/**
	 * Set on every generate request and cleared once generate is attempted; GrammarBuildListener
	 * reads it in onInit.
	 */
	private boolean vocabChanged = false;
	/**
	 * 未完成的语法生成次数
	 */
	private final AtomicInteger generateCount = new AtomicInteger(0);
	private GramBuilder gramEngine;
	private GramBuilder.GramListener buildListener;

	private String[] topics = new String[]{
			"grammar.generateStart"
	};

	@Override
	public String getName() {
		return "local_grammar";
	}

	@Override
	public boolean useInnerThread() {
		return true;
	}

	@Override
	public void onExit() {
		super.onExit();
		bc.unsubscribe(topics);
		if (gramEngine != null) {
			gramEngine.release();
		}
	}

	@Override
	public void onJoin() {
		super.onJoin();
		bc.subscribe(topics);
		// The net bin name is fixed at join, before any generation can start.
		initNetBinName();
	}

	@Override
	public void onMessage(String topic, Object... data) throws Exception {
		Object param = null;
		if (data != null && data.length > 0) {
			param = data[0];
		}
		Logger.logDebugObjects(TAG, "onMessage topic:", topic, param);
		if ("grammar.generateStart".equals(topic)) {
			// The first payload element must be a JSONObject. reset_generate_count zeroes the
			// pending count so that builds left unfinished cannot hold back the finish publish.
			JSONObject jsonObject = (JSONObject) data[0];
			if (jsonObject.has("vocabsPath")) {
				vocabsPath = jsonObject.optString("vocabsPath");
			}
			if (jsonObject.has("wakeups")) {
				wakeups = jsonObject.optString("wakeups");
			}
			if (jsonObject.optBoolean("reset_generate_count")) {
				Logger.logDebugObjects(TAG, "mGramGenerateCount reset from " + generateCount.get() + " -> " + 0);
				generateCount.set(0);
			}
			vocabChanged = true;
			startGenerate();
		}
	}

	@Override
	public synchronized boolean start() {
		// starts the node and reports the result
		return super.start();
	}

	public static String getTag() {
		return TAG;
	}

	public static String getNetBinName(GrammarNode obj) {
		return obj.netBinName;
	}

	/**
	 * A new listener is created on each call. The engine is skipped only if netBinName is empty,
	 * which happens only before initNetBinName has run.
	 */
	private void initGram() {
		Logger.logDebugObjects(TAG, "initGram start...");

		buildListener = new GrammarBuildListener(this);
		Logger.logDebugObjects(TAG, "initGram mNetBinName = " + netBinName);
		if (TextUtils.isEmpty(netBinName)) {
			return;
		}
		gramEngine = new GramBuilder(bc, netBinName, buildListener);
		Logger.logDebugObjects(TAG, "initGram end...");
	}

	private void initNetBinName() {
		// PRODUCT_ID "p1" and version "2" give "net_p1_2.bin"; if either is empty, the name is
		// "net.bin".
		String productId = PlayerConfig.getInstance().getStringConfig("PRODUCT_ID");
		String productVersion = LocalKeysConfig.getCustomVersion();
		if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(productVersion)) {
			netBinName = "net.bin";
		} else {
			netBinName = "net_" + productId + "_" + productVersion + ".bin";
		}
		Logger.logDebugObjects(TAG, "initNetBinName productId : " + productId + " productVersion: " + productVersion + " mNetBinName: " + netBinName);
	}

	/**
	 * Synchronized with the release block in handleGramGenerateFinish, so an engine is never used
	 * while it is being released.
	 */
	private synchronized void startGenerate() {
		Logger.logInfoObjects(TAG, "_generate_start func", vocabsPath, wakeups);
		if (gramEngine == null) {
			Logger.logDebugObjects(TAG, "should init gram first");
			generateCount.set(0);
			initGram();
		} else {
			// The count rises only when generate reports success, but the changed flag is cleared
			// and false is published either way.
			if (gramEngine.generate(vocabsPath, wakeups, null)) {
				generateCount.incrementAndGet();
				Logger.logDebugObjects(TAG, "_generate_start with count", "" + generateCount);
			}
			vocabChanged = false;
			GrammarTopicUtil.publishGrammarVocabChanged(bc, false);
		}
	}

	/**
	 * The count is decremented but never below 0. At 0, the name is saved and the engine released;
	 * otherwise the result is only logged.
	 */
	private void handleGramGenerateFinish(JSONObject jsonObject) {
		Logger.logDebugObjects(TAG, "handleGramGenerateFinish", "" + generateCount);
		if (generateCount.get() > 0) {
			generateCount.decrementAndGet();
		}
		Logger.logDebugObjects(TAG, "handleGramGenerateFinish 2: ", "" + generateCount);
		if (generateCount.get() <= 0) {
			Logger.logDebugObjects(TAG, "handleGramGenerateFinish mGramGenerateCount set from " + generateCount.get() + " -> " + 0);
			generateCount.set(0);
			LocalKeysStore.getInstance().saveKey("/local_keys/asr/netBinName", netBinName, false);
			synchronized (this) {
				if (gramEngine != null) {
					gramEngine.release();
					gramEngine = null;
					Logger.logDebugObjects(TAG, "handleGramGenerateFinish mGram release");
				}
			}
		} else {
			Logger.logDebugObjects(TAG, "drop gram generate finish with gramGenerateCount", "" + generateCount);
		}
	}

	public static boolean isVocabChanged(GrammarNode grammarNode) {
		return grammarNode.vocabChanged;
	}

	/**
	 * These static helpers let GrammarBuildListener reach the node's private state and methods.
	 */
	public static void triggerGenerate(GrammarNode node) {
		node.startGenerate();
	}

	public static void dispatchGenerateFinish(GrammarNode obj, JSONObject jsonObject) {
		obj.handleGramGenerateFinish(jsonObject);
	}

	public static AtomicInteger getGenerateCount(GrammarNode node) {
		return node.generateCount;
	}

	public static BusClient getNodeBusClient(GrammarNode n) {
		return n.bc;
	}

	@Override
	public BusClient.RPCResult onCall(String method, Object... param) throws Exception {
		return null;
	}

}
