/*
 * Holds a face image's quality readings: three float scores (blur, completeness, illumination) and
 * an Occlusion object. Each field is read and written by its own getter and setter with no
 * validation, so a new instance holds 0 for each float and null for occlusion until set.
 */
package cn.selvelio.education.bean.face;

public class Quality {

    private float blur;
    private float completeness;
    private float illumination;

    private Occlusion occlusion;

    public Occlusion getOcclusion() {
        return occlusion;
    }

    public void setOcclusion(Occlusion occlusion) {
        this.occlusion = occlusion;
    }

    public float getBlur() {
        return blur;
    }

    public void setBlur(float blur) {
        this.blur = blur;
    }

    public float getIllumination() {
        return illumination;
    }

    public void setIllumination(float illumination) {
        this.illumination = illumination;
    }

    public float getCompleteness() {
        return completeness;
    }

    public void setCompleteness(float completeness) {
        this.completeness = completeness;
    }
}
