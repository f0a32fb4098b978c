/*
 * The resource server's answer to an update check, read with gson: errId ("0" when the check
 * itself succeeded) and one result per resource, each with its code, download url, change logs and
 * package metadata. The same MetaDataBean is read from a resource's meta-data.info or hybrid.cfg.
 */
package com.quavador.libbase.export.bean;

import java.util.List;

public class CheckUpdateResultBean {
    private String errId;
    private List<ResultBean> result;

    public String getErrId() {
        return errId;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private String code;
        private String url;
        private String changeLogs;
        private MetaDataBean metaData;

        public String getCode() {
            return code;
        }

        public String getUrl() {
            return url;
        }

        public String getChangeLogs() {
            return changeLogs;
        }

        public MetaDataBean getMetaData() {
            return metaData;
        }

        public static class MetaDataBean {
            private String version;
            private String packageType;
            private long packageSize;

            public String getVersion() {
                return version;
            }

            /** "full" or "diff" */
            public String getPackageType() {
                return packageType;
            }

            /** in bytes */
            public long getPackageSize() {
                return packageSize;
            }

            @Override
            public String toString() {
                return "MetaDataBean{version='" + version + "', packageType='" + packageType
                        + "', packageSize=" + packageSize + "}";
            }
        }
    }
}
