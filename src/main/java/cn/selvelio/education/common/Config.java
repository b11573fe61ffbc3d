/*
 * Gathers app-wide constants: user type codes, the NOTICE and NEWS content kinds, object storage
 * access settings and bucket names, integer outcome codes for storage operations, and activity
 * request codes. Everything is static, so it is read without creating an instance. getRelation is
 * the only method, and it builds the list of parent-relation choices.
 */
package cn.selvelio.education.common;

import cn.selvelio.education.bean.BaseTypeEntity;

import java.util.ArrayList;
import java.util.List;

public class Config {

    /**
     * Unlike the other fields this one is not final, so any code can change it at runtime, and
     * every later reader then sees the new value.
     */
    public static float IMMERSIONBAR = 0.3f;

    public static final String USERTYPE_STUDEND = "STUDEND";// 学生
    public static final String USERTYPE_TEACHER = "TEACHER";// 老师
    /**
     * The constant name and its value differ here: USERTYPE_YUAN_GONG holds "PERSONNEL", so a
     * search for that value will not find the name.
     */
    public static final String USERTYPE_YUAN_GONG = "PERSONNEL";// 员工
    public static final String USERTYPE_RELATIVES = "RELATIVES";// 亲属

    public static final String NOTICE = "NOTICE";// 通知
    public static final String NEWS = "NEWS";// 新闻

    public static final String OSS_ACCESS_KEY_ID = "YOUR_OSS_ACCESS_KEY_ID";
    public static final String OSS_ACCESS_KEY_SECRET = "YOUR_OSS_ACCESS_KEY_SECRET";
    public static final String OSS_ENDPOINT = "http://oss-cn-shenzhen.aliyuncs.com";

    public static final String BUCKET_NAME = "safety-education-file";
    public static final String BUCKET_NAME_PUBLIC = "safety-education-file-public";

    /**
     * Values 1 to 13 are each distinct and FAIL sits far outside them at 9999; a new code must
     * stay unique, or a check against one code would also match another.
     */
    public static final int DOWNLOAD_SUC = 1;
    public static final int DOWNLOAD_Fail = 2;
    public static final int UPLOAD_SUC = 3;
    public static final int UPLOAD_Fail = 4;
    public static final int UPLOAD_PROGRESS = 5;
    public static final int LIST_SUC = 6;
    public static final int HEAD_SUC = 7;
    public static final int RESUMABLE_SUC = 8;
    public static final int SIGN_SUC = 9;
    public static final int BUCKET_SUC = 10;
    public static final int GET_STS_SUC = 11;
    public static final int MULTIPART_SUC = 12;
    public static final int STS_TOKEN_SUC = 13;
    public static final int FAIL = 9999;

    /**
     * These two request codes differ from each other and from every outcome code above, so a
     * result can be matched to the request that caused it.
     */
    public static final int REQUESTCODE_AUTH = 10111;
    public static final int REQUESTCODE_LOCALPHOTOS = 10112;

    /**
     * 家长关系
     */
    public static List<BaseTypeEntity> getRelation() {
        // A fresh list is built on each call, so a caller may add to it or reorder it without
        // affecting later calls; it always holds these seven entries in this order, each pairing
        // an upper-case code with a Chinese label.
        List<BaseTypeEntity> data = new ArrayList<>();
        data.add(new BaseTypeEntity("FATHER", "父亲"));
        data.add(new BaseTypeEntity("MOTHER", "母亲"));
        data.add(new BaseTypeEntity("PATERNAL_GRAND_FATHER", "爷爷"));
        data.add(new BaseTypeEntity("PATERNAL_GRAND_MOTHER", "奶奶"));
        data.add(new BaseTypeEntity("MATERNAL_GRAND_FATHER", "外公"));
        data.add(new BaseTypeEntity("MATERNAL_GRAND_MOTHER", "外婆"));
        data.add(new BaseTypeEntity("OTHER", "其他"));
        return data;
    }
}
