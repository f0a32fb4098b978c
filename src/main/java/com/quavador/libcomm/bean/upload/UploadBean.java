/*
 * Packages one upload record: a model name, raw bytes, input, output and extra info. Callers set
 * fields on a Builder with chained setters, then call create. create hands the Builder to the
 * UploadBean constructor, which copies each field reference. Later changes to the Builder do not
 * affect a bean already created. The data array is shared, though, so editing its contents shows
 * up in both.
 */
package com.quavador.libcomm.bean.upload;

/**
 * 上传数据实体类
 **/
public class UploadBean {
    public String modelName;
    public byte[] data;
    public String input;
    public String output;
    public String extraInfo;

    /**
     * Takes the builder's values as they are; no field is required, so any value left unset stays
     * null.
     */
    public UploadBean(Builder builder) {
        modelName = builder.modelName;
        data = builder.data;
        input = builder.input;
        output = builder.output;
        extraInfo = builder.extraInfo;
    }

    public byte[] getData() {

        return data;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getInput() {
        return input;
    }

    public String getModelName() {
        return modelName;
    }

    public String getOutput() {
        return output;
    }

    @Override
    public String toString() {
        // Prints the byte count instead of the bytes, or null when data was never set.
        return "UploadBean{" +
                "modelName='" + modelName + '\'' +
                ", dataLength=" + (data == null ? "null" : String.valueOf(data.length)) +
                ", input='" + input + '\'' +
                ", output='" + output + '\'' +
                ", extraInfo='" + extraInfo + '\'' +
                '}';
    }

    /**
     * Builder
     */
    public static class Builder {
        public String modelName;
        public byte[] data;
        public String input;
        public String output;
        public String extraInfo;

        /**
         * Can be called more than once; each call returns a new bean holding the builder's current
         * values.
         */
        public UploadBean create() {
            return new UploadBean(this);
        }

        public byte[] getData() {
            return data;
        }

        public String getExtraInfo() {
            return extraInfo;
        }

        public String getInput() {
            return input;
        }

        public String getModelName() {
            return modelName;
        }

        public String getOutput() {
            return output;
        }

        /**
         * Each setter returns this so calls can chain, for example new
         * Builder().setModelName(m).setData(b).create().
         */
        public Builder setData(byte[] data) {
            this.data = data;
            return this;
        }

        public Builder setExtraInfo(String extraInfo) {
            this.extraInfo = extraInfo;
            return this;
        }

        public Builder setInput(String input) {
            this.input = input;
            return this;
        }

        public Builder setModelName(String modelName) {
            this.modelName = modelName;
            return this;
        }

        public Builder setOutput(String output) {
            this.output = output;
            return this;
        }
    }
}
