/*
 * Flat holder for the measurements of one face image check: liveness and detection scores, face
 * and mask type, image quality, occlusion per face region, head angles and the size of the face
 * box. Each value sits in its own field with a plain getter and setter, and nothing here checks
 * ranges or combines values. The field names use snake_case, so a mapper that binds by field name
 * needs input keys spelled exactly this way.
 */
package cn.selvelio.education.bean;

public class FaceImageCheckInfo {
    /**
     * All scores are primitive floats, so a value missing from the input stays 0.0 and looks the
     * same as a real score of 0.
     */
    private float face_liveness;
    private float face_probability;
    /**
     * The only String field; it is null when unset.
     */
    private String face_type_name;
    /**
     * Each type field is paired with a probability for that type.
     */
    private float face_type_probability;
    /**
     * Mask type is an int code, with its own probability below.
     */
    private int mask_type;
    private float mask_type_probability;
    /**
     * Completeness, blur and illumination are single scores for the whole image.
     */
    private float quality_completeness;
    private float quality_blur;
    private float quality_illumination;
    /**
     * Seven occlusion scores follow, one per face region: chin contour, both eyes, nose, mouth and
     * both cheeks.
     */
    private float quality_occlusion_chin_contour;
    private float quality_occlusion_left_eye;
    private float quality_occlusion_right_eye;
    private float quality_occlusion_nose;
    private float quality_occlusion_mouth;
    private float quality_occlusion_left_cheek;
    private float quality_occlusion_right_cheek;
    /**
     * Yaw, pitch and roll are kept as separate floats; no unit or range is enforced here.
     */
    private float angle_yaw;
    private float angle_pitch;
    private float angle_roll;
    /**
     * The box size is stored as ints, unlike the float fields above, and no position fields sit
     * alongside it.
     */
    private int location_width;
    private int location_height;

    /**
     * Accessors follow field order and return or store each value unchanged.
     */
    public float getFace_liveness() {
        return face_liveness;
    }

    public void setFace_liveness(float face_liveness) {
        this.face_liveness = face_liveness;
    }

    public float getFace_probability() {
        return face_probability;
    }

    public void setFace_probability(float face_probability) {
        this.face_probability = face_probability;
    }

    public String getFace_type_name() {
        return face_type_name;
    }

    public void setFace_type_name(String face_type_name) {
        this.face_type_name = face_type_name;
    }

    public float getFace_type_probability() {
        return face_type_probability;
    }

    public void setFace_type_probability(float face_type_probability) {
        this.face_type_probability = face_type_probability;
    }

    public int getMask_type() {
        return mask_type;
    }

    public void setMask_type(int mask_type) {
        this.mask_type = mask_type;
    }

    public float getMask_type_probability() {
        return mask_type_probability;
    }

    public void setMask_type_probability(float mask_type_probability) {
        this.mask_type_probability = mask_type_probability;
    }

    public float getQuality_completeness() {
        return quality_completeness;
    }

    public void setQuality_completeness(float quality_completeness) {
        this.quality_completeness = quality_completeness;
    }

    public float getQuality_blur() {
        return quality_blur;
    }

    public void setQuality_blur(float quality_blur) {
        this.quality_blur = quality_blur;
    }

    public float getQuality_illumination() {
        return quality_illumination;
    }

    public void setQuality_illumination(float quality_illumination) {
        this.quality_illumination = quality_illumination;
    }

    public float getQuality_occlusion_chin_contour() {
        return quality_occlusion_chin_contour;
    }

    public void setQuality_occlusion_chin_contour(float quality_occlusion_chin_contour) {
        this.quality_occlusion_chin_contour = quality_occlusion_chin_contour;
    }

    public float getQuality_occlusion_left_eye() {
        return quality_occlusion_left_eye;
    }

    /**
     * Left-eye and right-eye occlusion are separate fields, as are the two cheeks.
     */
    public void setQuality_occlusion_left_eye(float quality_occlusion_left_eye) {
        this.quality_occlusion_left_eye = quality_occlusion_left_eye;
    }

    public float getQuality_occlusion_right_eye() {
        return quality_occlusion_right_eye;
    }

    public void setQuality_occlusion_right_eye(float quality_occlusion_right_eye) {
        this.quality_occlusion_right_eye = quality_occlusion_right_eye;
    }

    public float getQuality_occlusion_nose() {
        return quality_occlusion_nose;
    }

    public void setQuality_occlusion_nose(float quality_occlusion_nose) {
        this.quality_occlusion_nose = quality_occlusion_nose;
    }

    public float getQuality_occlusion_mouth() {
        return quality_occlusion_mouth;
    }

    public void setQuality_occlusion_mouth(float quality_occlusion_mouth) {
        this.quality_occlusion_mouth = quality_occlusion_mouth;
    }

    public float getQuality_occlusion_left_cheek() {
        return quality_occlusion_left_cheek;
    }

    public void setQuality_occlusion_left_cheek(float quality_occlusion_left_cheek) {
        this.quality_occlusion_left_cheek = quality_occlusion_left_cheek;
    }

    public float getQuality_occlusion_right_cheek() {
        return quality_occlusion_right_cheek;
    }

    public void setQuality_occlusion_right_cheek(float quality_occlusion_right_cheek) {
        this.quality_occlusion_right_cheek = quality_occlusion_right_cheek;
    }

    public float getAngle_yaw() {
        return angle_yaw;
    }

    public void setAngle_yaw(float angle_yaw) {
        this.angle_yaw = angle_yaw;
    }

    public float getAngle_pitch() {
        return angle_pitch;
    }

    public void setAngle_pitch(float angle_pitch) {
        this.angle_pitch = angle_pitch;
    }

    public float getAngle_roll() {
        return angle_roll;
    }

    public void setAngle_roll(float angle_roll) {
        this.angle_roll = angle_roll;
    }

    public int getLocation_width() {
        return location_width;
    }

    /**
     * Width and height have independent setters, and nothing keeps them positive.
     */
    public void setLocation_width(int location_width) {
        this.location_width = location_width;
    }

    public int getLocation_height() {
        return location_height;
    }

    public void setLocation_height(int location_height) {
        this.location_height = location_height;
    }
}
