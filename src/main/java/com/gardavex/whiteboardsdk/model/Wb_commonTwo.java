/*
 * Wraps a payload with a class name and an id. toString writes className, data and id in that
 * order; data goes in unquoted through its own toString, and the strings are not escaped.
 */
package com.gardavex.whiteboardsdk.model;

//{\"id\":\"xxx\", \"className\":\"TL_PadAction\", \"data\":****}
public class Wb_commonTwo<T> {
    public String dataId;
    public String className;

    public T data;

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Stores into dataId, which toString writes under the key "id".
     */
    public void setId(String dataId) {
        this.dataId = dataId;
    }

    @Override
    public String toString() {
        return "{" +
                "\"className\":\"" + className + '\"' +
                ",\"data\":" + data +
                ",\"id\":\"" + dataId + '\"' +
                '}';
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getDataId() {
        return dataId;
    }

    public String getClassName() {
        return className;
    }
}
