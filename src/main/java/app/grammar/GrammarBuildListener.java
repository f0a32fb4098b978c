/*
 * Receives GramBuilder callbacks for one GrammarNode. When the builder reports init, it decides
 * whether a grammar generation is needed and starts one through the node. Each build result first
 * updates the node's pending-build count, and the finish is published on the bus only once no
 * builds remain pending.
 */
package app.grammar;

import app.asr.gram.GramBuilder;
import app.bus2.Logger;
import app.costtime.LocalKeysConfig;

import com.quavador.dui.manager.AIJavaException;
import com.quavador.libbase.file.FileUtils;
import com.quavador.libcomm.business.config.PlayerConfig;
import com.quavador.libcomm.business.topic.DmsTopicUtil;

import org.json.JSONObject;

public class GrammarBuildListener implements GramBuilder.GramListener {


	private final GrammarNode grammarNode;

	public GrammarBuildListener(GrammarNode grammarNode) {
		this.grammarNode = grammarNode;
	}

	@Override
	public void onResult(JSONObject jsonObject) {
		Logger.logDebugObjects(GrammarNode.TAG, "gram onBuildFinish", jsonObject.toString());
		GrammarNode.dispatchGenerateFinish(grammarNode, jsonObject);
		// dispatchGenerateFinish has already decremented the count. With two pending builds, the
		// first result leaves 1 and publishes nothing; the second leaves 0 and publishes.
		if (GrammarNode.getGenerateCount(grammarNode).get() <= 0) {
			DmsTopicUtil.publishGramGenerateFinish(GrammarNode.getNodeBusClient(grammarNode), jsonObject);
		}
	}

	@Override
	public void onInit() {
		try {
			boolean optGramBuild = PlayerConfig.getInstance().getBooleanConfig("OPT_GRAM_BUILD");
			Logger.logDebugObjects(GrammarNode.getTag(), "gram init finish, mVocabChanged = " + GrammarNode.isVocabChanged(grammarNode) + ", optGramBuild = " + optGramBuild);
			// With OPT_GRAM_BUILD, generation is skipped only when the net bin file already exists
			// in the slot directory and the vocabulary is unchanged; otherwise it always runs.
			if (optGramBuild) {
				boolean netBinIsExists = FileUtils.isFileExists(LocalKeysConfig.GramSlotPaths.getSlotDirectory() + GrammarNode.getNetBinName(grammarNode));
				Logger.logDebugObjects(GrammarNode.getTag(), "netBinIsExists = " + netBinIsExists);
				if (!netBinIsExists || GrammarNode.isVocabChanged(grammarNode)) {
					GrammarNode.triggerGenerate(grammarNode);
				}
			} else {
				Logger.logDebugObjects(GrammarNode.getTag(), "generateStart comm");
				GrammarNode.triggerGenerate(grammarNode);
			}
		} catch (Exception e) {
			AIJavaException.postException(e);
		}
	}

}
