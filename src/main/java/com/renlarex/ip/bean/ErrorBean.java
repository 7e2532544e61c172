/*
 * Error description parsed from a JSON object. code, errno and msg are always read, followed by
 * either a plain detail string or, when code is 104209, three string arrays read from a detail
 * object.
 */
package com.renlarex.ip.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 错误类
 */
public class ErrorBean {
    // 错误编码
    public int code;

    // 错误号
    public int errno;

    // 错误信息
    public String msg;

    /**
     * Filled only when code is not 104209; otherwise it stays null.
     */
    public String detail;
    
    /**
     * code为104209时的错误详情
     */
    public String[] copyright;

    public String[] frozen;
    
    public String[] finished;

    public ErrorBean() {

    }

    /**
     * 載入JSON形式的錯誤對象
     * 
     * @param json errorBean的json對象
     */
    public static ErrorBean loadFromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }

        ErrorBean error = null;
        try {
            error = new ErrorBean();
            error.code = json.optInt("code", 0);
            error.errno = json.optInt("errno", 0);
            error.msg = json.optString("msg", "");

            if (error.code == 104209) {
                // getJSONObject throws when detail is missing or is not an object, and the catch
                // below then makes the whole result null, dropping the code and msg already read.
                JSONObject detailErrorObj = json.getJSONObject("detail");
                if (detailErrorObj != null) {
                    JSONArray itemArray = detailErrorObj.optJSONArray("copyright");
                    int itemArrayLen = 0;
                    if (itemArray != null) {
                        itemArrayLen = itemArray.length();
                        error.copyright = new String[itemArrayLen];
                        for (int i = 0; i < itemArrayLen; i++) {
                            error.copyright[i] = itemArray.optString(i);
                        }
                    }

                    itemArray = detailErrorObj.optJSONArray("frozen");
                    if (itemArray != null) {
                        itemArrayLen = itemArray.length();
                        error.frozen = new String[itemArrayLen];
                        for (int i = 0; i < itemArrayLen; i++) {
                            error.frozen[i] = itemArray.optString(i);
                        }
                    }

                    itemArray = detailErrorObj.optJSONArray("finished");
                    if (itemArray != null) {
                        itemArrayLen = itemArray.length();
                        error.finished = new String[itemArrayLen];
                        for (int i = 0; i < itemArrayLen; i++) {
                            error.finished[i] = itemArray.optString(i);
                        }
                    }
                }
            } else {
                // For any other code, detail is read as a string that defaults to empty, and the
                // three arrays stay null.
                error.detail = json.optString("detail", "");
            }
        } catch (JSONException e) {
            error = null;
            e.printStackTrace();
        }

        return error;
    }
}
