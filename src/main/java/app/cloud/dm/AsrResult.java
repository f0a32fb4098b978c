/*
 * Carries one bridge result: a payload that is a String when type is 0 and a byte array otherwise,
 * plus a record id, timestamp, enabled flag and routing topic. The factory methods stamp the
 * current time. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them: type, enabled byte, recordId, payload, timestamp.
 */
package app.cloud.dm;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;

public class AsrResult implements Parcelable {
    public static final Creator<AsrResult> CREATOR = new AsrResultCreator();

    public String recordId;
    public int type;
    public Object payload;
    /**
     * Byte count of the last binary payload written or read; text payloads leave it unchanged.
     */
    @SuppressWarnings({"FieldCanBeLocal", "unused"}) public int length;
    public long timestamp;
    public String topic;
    public boolean enabled = false;

    public AsrResult() {
    }

    public AsrResult(Parcel in) {
        type = in.readInt();
        enabled = in.readByte() == 1; //为true,则为1
        recordId = in.readString();
        // Binary payloads are read as a length prefix followed by exactly that many bytes into a
        // fresh array.
        if (type == 0) {
            payload = in.readString();
        } else {
            length = in.readInt();
            payload = new byte[length];
            in.readByteArray((byte[]) payload);
        }
        timestamp = in.readLong();
    }

    public static AsrResult createBinary(int type, String recordId, byte[] payload) {
        AsrResult result = new AsrResult();
        Object object = payload;
        // Only type 0 converts the bytes to text. Every other type keeps the original array, so
        // the payload kind matches the type for later parcelling.
        if (type == 0) {
            object = decodeUtf8(payload);
        }
        result.setPayload(object);
        result.setRecordId(recordId);
        result.setTimestamp(System.currentTimeMillis());
        result.setType(type);
        return result;
    }

    public static AsrResult createText(int type, String recordId, String payload) {
        AsrResult result = new AsrResult();
        result.setPayload(payload);
        result.setRecordId(recordId);
        result.setTimestamp(System.currentTimeMillis());
        result.setType(type);
        return result;
    }

    public static String decodeUtf8(byte[] payload) {
        try {
            return new String(payload, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return new String(payload);
        }
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String id) {
        recordId = id;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object data) {
        payload = data;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timeMs) {
        timestamp = timeMs;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public int getType() {
        return type;
    }

    public void setType(int resultType) {
        type = resultType;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String destTopic) {
        topic = destTopic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * topic is not written, so a copy read back from a parcel has a null topic.
     */
    @Override
    public void writeToParcel(Parcel outData, int i) {
        outData.writeInt(type);
        outData.writeByte((byte) (enabled ? 1 : 0)); // 为true, 则为1
        outData.writeString(recordId);

        if (type == 0) {
            outData.writeString((String) payload);
        } else {
            byte[] d = (byte[]) payload;
            length = d.length;
            outData.writeInt(length);
            outData.writeByteArray(d);
        }
        outData.writeLong(timestamp);
    }

    /**
     * Returns the payload's own text, which listeners parse as JSON for text results.
     */
    @Override
    public String toString() {
        return payload.toString();
    }
}
