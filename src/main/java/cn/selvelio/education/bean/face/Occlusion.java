package cn.selvelio.education.bean.face;

/**
 * The occlusion part of a face quality reply. Nothing reads its values yet.
 */
public class Occlusion {
}
