package cn.selvelio.education.enums;

/**
 * 发布范围
 */
public final class SendScope {

    /**
     * Plain int scopes running 0 to 4; each value must stay unique.
     */
    public static final int GONG_KAI = 0;//公开
    public static final int BEN_XIAO = 1;//本校
    public static final int FEN_SI = 2;//分司
    public static final int ZI_JI = 3;//自己
    public static final int PAI_CHU = 4;//排除
}
