/*
 * Translates error identifiers reported by the authorization engine into the local ErrorCode enum,
 * whose ids and descriptions are what failure events carry. toErrorCode compares the string
 * against each known AuthError id in turn and returns the first match. When nothing matches it
 * returns null, leaving callers to forward the raw code. ErrorCode derives its public id from the
 * constant name, so renaming a constant changes the id sent out.
 */
package app.auth.engine;

import android.text.TextUtils;

import com.quavador.common.AuthError;

public class AuthErrorMapper {

	/**
	 * TextUtils.equals tolerates null, so a null input simply falls through the chain, as long as
	 * no listed id is itself null.
	 */
	public static AuthErrorMapper.ErrorCode toErrorCode(String errCode) {
		if (TextUtils.equals(errCode, AuthError.AUTH_ERR_MSG.ERR_NET_CONNECT.getId())) {
			return ErrorCode.ERR_070601;
		} else if (TextUtils.equals(errCode, AuthError.AUTH_ERR_MSG.ERR_PROFILE_GET.getId())) {
			return ErrorCode.ERR_070602;
		} else if (TextUtils.equals(errCode, AuthError.AUTH_ERR_MSG.ERR_API_KEY_INVALID.getId())) {
			return ErrorCode.ERR_070603;
		} else if (TextUtils.equals(errCode, AuthError.AUTH_ERR_MSG.ERR_PRODUCT_ID_INVALID.getId())) {
			return ErrorCode.ERR_070604;
		} else if (TextUtils.equals(errCode, AuthError.AUTH_ERR_MSG.ERR_PROFILE_NO_EXIST.getId()) || TextUtils.equals(errCode, AuthError.AUTH_ERR_MSG.ERR_PROFILE_READ.getId())) {
			return ErrorCode.ERR_070605;
		} else if (TextUtils.equals(errCode, AuthError.AUTH_ERR_MSG.ERR_PROFILE_DISABLED.getId())) {
			return ErrorCode.ERR_070606;
		} else if (TextUtils.equals(errCode, AuthError.AUTH_ERR_MSG.ERR_PROFILE_EXPIRED.getId())) {
			return ErrorCode.ERR_070607;
		} else if (TextUtils.equals(errCode, AuthError.AUTH_ERR_MSG.ERR_PROFILE_NO_MATCH_DEVICE.getId())) {
			return ErrorCode.ERR_070608;
		} else if (TextUtils.equals(errCode, AuthError.AUTH_ERR_MSG.ERR_PROFILE_SAVE.getId())) {
			return ErrorCode.ERR_070609;
		} else if (TextUtils.equals(errCode, AuthError.AUTH_ERR_MSG.ERR_PROFILE_NO_MACTH_PRODUCT_ID.getId())) {
			return ErrorCode.ERR_070610;
		} else if (TextUtils.equals(errCode, AuthError.AUTH_ERR_MSG.ERR_SHA256_INVALID.getId())) {
			return ErrorCode.ERR_070623;
		} else if (TextUtils.equals(errCode, AuthError.AUTH_ERR_MSG.ERR_CERTIFICATION_INVALID.getId())) {
			return ErrorCode.ERR_070624;
		} else if (TextUtils.equals(errCode, AuthError.AUTH_ERR_MSG.ERR_NET_TIMEOUT.getId())){
			return ErrorCode.ERR_070618;
		} else if(TextUtils.equals(errCode, AuthError.AUTH_ERR_MSG.ERR_PRODUCT_KEY_INVALID.getId())) {
			return ErrorCode.ERR_070625;
		} else if(TextUtils.equals(errCode, AuthError.AUTH_ERR_MSG.ERR_EXCEED_MAX_TRIAL_NUM.getId())) {
			return ErrorCode.ERR_070626;
		} else if(TextUtils.equals(errCode, AuthError.AUTH_ERR_MSG.ERR_PROFILE_SCOPE.getId())) {
			return ErrorCode.ERR_070627;
		} else if (TextUtils.equals(errCode, AuthError.AUTH_ERR_MSG.ERR_SERVER_070658.getId())){
			return ErrorCode.ERR_070628;
		} else {
			return null;
		}
	}

	/**
	 * Each constant's name encodes its numeric id, and its argument is the text sent as the
	 * failure description.
	 */
	public enum ErrorCode {
		ERR_070601("Network abnormal, can not connect to auth server"),// 网络连接异常，无法连接到auth server
		ERR_070602("Can not get valid profile"),// 获取鉴权授权文件失败
		ERR_070603("Invalid api key"),// 无效的 apiKey
		ERR_070604("Invalid product id"),// 产品ID配置错误
		ERR_070605("read profile file failed"),// 无法找到鉴权授权文件
		ERR_070606("profile file is disabled"),// 鉴权授权文件无效
		ERR_070607("profile file is expired"),// 鉴权授权文件过期
		ERR_070608("profile file is illegal for this device"),// 鉴权授权文件不是本设备的鉴权授权文件
		ERR_070609("can not save profile"),// 保存鉴权授权文件失败
		ERR_070610("profile file is illegal for this productId"),// 鉴权授权文件和productId不匹配
		ERR_070612("dns resolve failed: no answers"),
		ERR_070613("dns resolve failed: exceed retry count"),
		ERR_070614("dns resolve failed: network is unreachabl"),
		ERR_070615("dns resolve timeout"),
		ERR_070616("connect ip failed: reasons for uncertainty"),
		ERR_070617("connect ip failed: network is unreachable"),
		ERR_070618("connect ip timeout"),
		ERR_070619("websocket handshake failed: reasons for uncertainty"),
		ERR_070620("recv timeout"),
		ERR_070621("send timeout"),
		ERR_070622("orderly shutdown"),
		ERR_070623("invalid api key or the runtime SHA256 does not match the SHA256 when configuring apikey information"),
		ERR_070624("invalid certification"),
		ERR_070625("invalid productKey or productSecret"),
		ERR_070626("exceed the max number of trials"),
		ERR_070627("invalid scope in trail profile"),//试激活文件，激活失败返回
		ERR_070628("设备的激活次数被限制，包括仅首次激活有效、产品级与设备级重复激活次数耗尽");// 服务器异常，激活失败

		public final String description;

		private ErrorCode(String description) {
			this.description = description;
		}

		public String getDescription() {
			return description;
		}

		/**
		 * Strips the ERR_ prefix from the constant name, so ERR_070605 gives "070605". This is the
		 * id that AuthListener publishes.
		 */
		public String getId() {
			return name().replace("ERR_", "");
		}

	}
}
