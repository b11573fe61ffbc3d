/*
 * Holds one liveness score as a float, stored and returned by plain accessors with no range check.
 */
package cn.selvelio.education.bean.face;

public class Liveness {
    private float livemapscore;

    public void setLivemapscore(float livemapscore) {
        this.livemapscore = livemapscore;
    }

    public float getLivemapscore() {
        return livemapscore;
    }
}
