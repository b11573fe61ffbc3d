package cn.selvelio.education.common;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;

/**
 * Server addresses. The base URL is the resource api_base_url.
 */
public class Api {
    public static String getApi(String path) {
        return MyApplication.sContext.getString(R.string.api_base_url) + path;
    }
}
